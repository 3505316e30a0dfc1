package cn.com.belterix.contact.bean;

/**
 * A friend request in the new friends list. my is "1" when the user sent it; friend_status is
 * "true" once agreed.
 */
public class NewFriend {

    private String uid;
    private String name;
    private String role;
    private String friend_id;
    private String friend_status;
    private String my;
    private String post_script;
    private long dateline;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public String getFriend_status() {
        return friend_status;
    }

    public String getMy() {
        return my;
    }

    public String getPost_script() {
        return post_script;
    }

    public long getDateline() {
        return dateline;
    }
}
