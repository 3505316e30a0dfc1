package cn.com.belterix.clover.bean;

import java.io.Serializable;

/**
 * Open id of one of a parent's children for the third-party apps.
 */
public class ChildThirdBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String openId;

    public String getOpenId() {
        return openId;
    }
}
