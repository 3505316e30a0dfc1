package cn.com.belterix.onlinedisk.bean;

/**
 * Reply of an online disk action (new folder, rename, move, delete...): status "1" when done.
 */
public class OnlineDiskMsgResult {

    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }
}
