package cn.com.belterix.activity.bean;

import java.io.Serializable;

/**
 * Plain reply of the activity calls that only report whether they worked (delete, attend, ...).
 */
public class CheckSucceedBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
