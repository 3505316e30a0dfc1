package cn.com.belterix.appstore.bean;

import android.text.TextUtils;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message of the app message center (a mail, a notice of an app...). isRead is 1 once the
 * user opened it; appStatus -1 means the user may not open the app. appId names the app the
 * message opens.
 */
public class AppMsg {

    private String id;
    private String appId;
    private String appName;
    private String appProperty;
    private int appStatus;
    private String icon;
    private String url;
    private String message;
    private String sendTime;   // "yyyy-MM-dd HH:mm:ss"
    private int isRead;

    /**
     * The message as the row of the app message center in the message list: a system message
     * of type "msgcenter" whose uuid is the message id, unread until the user read it.
     */
    public XmppMsg convert() {
        XmppMsg xMsg = new XmppMsg();
        xMsg.setUuid(id);
        xMsg.setSys(1);
        xMsg.setSysType(SysType.APP_MSG.getSysTypeValue());
        xMsg.setMessage(message);
        xMsg.setName(appName);
        xMsg.setUserName(appName);
        xMsg.setTranstime(parseTime(sendTime));
        xMsg.setIsread(isRead == 1 ? 0 : 1);
        return xMsg;
    }

    private static Date parseTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            } catch (ParseException e) {
                // falls back to now
            }
        }
        return new Date();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppProperty() {
        return appProperty;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public String getSendTime() {
        return sendTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
