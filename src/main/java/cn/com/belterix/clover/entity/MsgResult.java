package cn.com.belterix.clover.entity;

/**
 * Common reply of the backend: whether the call succeeded and the message it sent back.
 * Most result beans of the app extend it and add their own payload.
 */
public class MsgResult {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }
}
