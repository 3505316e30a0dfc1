package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.exam.bean.ExamDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of exams of the exam list, named after its course: the course's name and its exams
 * (ExamView shows them through CategoryExamAdapter, the course name as a section header).
 */
public class CategoryExamDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String courseName;
    private ArrayList<ExamDTO> exams;

    public String getCourseName() {
        return courseName;
    }

    public ArrayList<ExamDTO> getExams() {
        return exams;
    }
}
