package cn.com.belterix.exam.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the classes of an exam.
 */
public class ExamClasses implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String msg;
    private List<ExamClass> list;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<ExamClass> getList() {
        return list;
    }
}
