package cn.com.belterix.homework.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the student works of a homework, with the homework's full score.
 */
public class HWStudentWorksList implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<HomeWorkStudentListDTO> list;
    private String homeworkScore;

    public ArrayList<HomeWorkStudentListDTO> getList() {
        return list;
    }

    public String getHomeworkScore() {
        return homeworkScore;
    }
}
