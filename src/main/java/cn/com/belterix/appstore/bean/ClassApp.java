package cn.com.belterix.appstore.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An app of the app center, as the app store lists and details it. The built-in apps are made
 * by the app itself (name, id and a local icon resId); status and progress follow a download
 * of the app (0 not loaded, 1 loading, 2 done).
 */
public class ClassApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String url;
    private String type;   // "school" for the school's own apps
    private String icon;
    private String img;
    private int resId;
    private String appProperty;
    private String appStatus;   // "-1" no right to it, "0" not added, "1" added
    private String appTerminalType;   // "android", "h5"...
    private String appVersion;
    private long appSize;
    private String contentClassify;
    private String description;
    private String devName;
    private String modifyDate;
    private boolean sysApp;
    private boolean isExistNewMessage;
    private List<AppScreenShot> screenshots;
    private int status;
    private int progress;

    /**
     * Two apps are the same when their ids match, so an app found twice is listed once; an app
     * without an id is only equal to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClassApp)) {
            return false;
        }
        String otherId = ((ClassApp) o).id;
        return id != null && id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getImg() {
        return img;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getAppProperty() {
        return appProperty;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public String getAppTerminalType() {
        return appTerminalType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getContentClassify() {
        return contentClassify;
    }

    public String getDescription() {
        return description;
    }

    public String getDevName() {
        return devName;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public boolean isSysApp() {
        return sysApp;
    }

    public boolean getIsExistNewMessage() {
        return isExistNewMessage;
    }

    public void setExistNewMessage(boolean isExistNewMessage) {
        this.isExistNewMessage = isExistNewMessage;
    }

    public List<AppScreenShot> getScreenshots() {
        return screenshots;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
