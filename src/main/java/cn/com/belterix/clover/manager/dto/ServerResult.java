package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * The plain reply of calls that only report whether they worked, with the server's message.
 */
public class ServerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
