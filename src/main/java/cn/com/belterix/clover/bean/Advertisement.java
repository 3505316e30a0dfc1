package cn.com.belterix.clover.bean;

/**
 * A banner ad of the message tab and the start screen.
 */
public class Advertisement {

    private String title;
    private String url;
    private long resourceModuleId;   // picture of the ad
    private int isMobileClient;
    private int picSize;
    private int role;   // roles the ad is meant for

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getResourceModuleId() {
        return resourceModuleId;
    }

    public int getIsMobileClient() {
        return isMobileClient;
    }

    public int getPicSize() {
        return picSize;
    }

    public int getRole() {
        return role;
    }
}
