package cn.com.belterix.exam.bean;

import java.io.Serializable;

/**
 * A student who handed in an exam.
 */
public class ExamStd implements Serializable {

    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
