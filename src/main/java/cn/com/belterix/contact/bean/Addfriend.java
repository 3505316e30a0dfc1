package cn.com.belterix.contact.bean;

/**
 * A user found by the "add friend" search. friend_status is null while no request was sent,
 * false while one waits and true once the two are friends.
 */
public class Addfriend {

    private long uid;
    private String name;
    private String role;
    private String className;
    private String school_name;
    private Boolean friend_status;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getClassName() {
        return className;
    }

    public String getSchool_name() {
        return school_name;
    }

    public Boolean isFriend_status() {
        return friend_status;
    }

    public void setFriend_status(Boolean friend_status) {
        this.friend_status = friend_status;
    }
}
