package cn.com.belterix.onlinedisk.bean;

/**
 * Reply of the preview (share) url of a file: status "1" and the url.
 */
public class OnlinediskShareUrlResult {

    private String status;
    private String url;

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
