package com.iflytek.eclass.models;

import java.io.Serializable;

/**
 * The JXT user of the signed-in account.
 */
public class UserModel implements Serializable {

    private static final long serialVersionUID = 2398107533906722174L;

    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
