package cn.com.belterix.clover.bean;

/**
 * Whether the user may use one of the built-in apps (mail, online disk...), by app id.
 */
public class AppAuthBean {

    private String id;
    private boolean auth;

    public String getId() {
        return id;
    }

    public boolean isAuth() {
        return auth;
    }
}
