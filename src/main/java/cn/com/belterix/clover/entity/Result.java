package cn.com.belterix.clover.entity;

/**
 * Plain reply of an action (register, captcha, bind, upload...): success and msg from
 * MsgResult, plus the message text some endpoints send instead of msg and the confirm flag
 * set when the server wants the user to agree before it goes on.
 */
public class Result extends MsgResult {

    private String message;
    private boolean confirm;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isConfirm() {
        return confirm;
    }
}
