package cn.com.belterix.activity.bean;

import java.io.Serializable;

/**
 * One participant of an activity: user id, display name and role code.
 */
public class AttendBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;
    private String role;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }
}
