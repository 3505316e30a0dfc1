/*
 * Holds one receiver's name and an integer download state.
 */
package cn.com.belterix.onlinedisk.bean;

public class OnlineDiskReceiverInfo {
    /**
     * Stored as a raw int; no range or meaning is enforced here.
     */
    private int downLoadState;

    private String name;

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
