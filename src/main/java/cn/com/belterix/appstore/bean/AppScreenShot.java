package cn.com.belterix.appstore.bean;

import java.io.Serializable;

/**
 * A screen shot of an app in the app details.
 */
public class AppScreenShot implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;

    public String getPath() {
        return path;
    }
}
