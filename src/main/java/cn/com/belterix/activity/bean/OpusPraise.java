package cn.com.belterix.activity.bean;

import java.io.Serializable;

/**
 * Reply to praising a work: whether the current user now loves it and the new praise count.
 */
public class OpusPraise implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private int loved;
    private long lovedCount;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getLoved() {
        return loved;
    }

    public long getLovedCount() {
        return lovedCount;
    }
}
