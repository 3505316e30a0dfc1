package cn.com.belterix.clover.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of "forgot the password" for an account name: how the password can be reset (type),
 * the e-mail and mobile number it can be sent to, and the accounts found (nameList).
 */
public class PasscodeRetrieve implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private String type;
    private String email;
    private String mobile;
    private List<PasscodeRetrieveUser> nameList;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public List<PasscodeRetrieveUser> getNameList() {
        return nameList;
    }
}
