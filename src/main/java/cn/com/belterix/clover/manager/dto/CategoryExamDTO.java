package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A group of exams of the exam list, named after its course.
 */
public class CategoryExamDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String courseName;

    public String getCourseName() {
        return courseName;
    }
}
