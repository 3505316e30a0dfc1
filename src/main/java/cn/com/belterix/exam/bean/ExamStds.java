package cn.com.belterix.exam.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the students of a class who handed in an exam.
 */
public class ExamStds implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private List<ExamStd> list;

    public boolean isSuccess() {
        return success;
    }

    public List<ExamStd> getList() {
        return list;
    }
}
