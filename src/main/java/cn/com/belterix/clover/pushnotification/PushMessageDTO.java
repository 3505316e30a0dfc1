package cn.com.belterix.clover.pushnotification;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One push message as the app sees it, whichever push service brought it: pushType (PushUtils.MI
 * or PushUtils.HUAWEI), the title, description and content shown, the key/value extras the
 * server added (intentExtra, handed to Main when the notification is opened) and, read from them,
 * the kind of message (sys, sysType) as in chat messages.
 */
public class PushMessageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pushType;
    private String title;
    private String description;
    private String content;
    private HashMap<String, String> intentExtra;
    private int sys;
    private String sysType;

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HashMap<String, String> getIntentExtra() {
        return intentExtra;
    }

    public void setIntentExtra(HashMap<String, String> intentExtra) {
        this.intentExtra = intentExtra;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }
}
