package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * An account whose password can be reset.
 */
public class PasscodeRetrieveUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
