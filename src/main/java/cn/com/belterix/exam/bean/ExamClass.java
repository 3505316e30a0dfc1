package cn.com.belterix.exam.bean;

import java.io.Serializable;

/**
 * A class that took an exam: how many of its students handed in (submit) out of how many (user).
 */
public class ExamClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int submit;
    private int user;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSubmit() {
        return submit;
    }

    public int getUser() {
        return user;
    }
}
