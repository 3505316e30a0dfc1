package cn.com.belterix.course;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the course list.
 */
public class CourseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private ArrayList<CourseDTO> list;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<CourseDTO> getList() {
        return list;
    }
}
