package cn.com.belterix.clover.entity;

/**
 * A user who gave (or did not give) power to a class in the activeness week.
 */
public class ActivenessPowerUser {

    private long uid;
    private String uname;
    private long dateline;   // seconds

    public long getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public long getDateline() {
        return dateline;
    }
}
