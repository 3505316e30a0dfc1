package cn.com.belterix.lechat.core.entity;

/**
 * The newest version of the app as the version check returns it: its number (versionCode) and
 * names, what is new (info), where to download it and whether the update is forced.
 */
public class Update {

    private int versionCode;
    private String version;
    private String versionName;
    private String showName;
    private String info;
    private String url;
    private boolean force;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getShowName() {
        return showName;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }
}
