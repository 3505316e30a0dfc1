package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * The feed item a forwarded (share) or replied-to (reply) item refers to: its author (uid, name,
 * role), title and text. none holds the text shown when the original is gone; sharemore tells
 * that the original has more to show.
 */
public class ShareDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private String role;
    private String title;
    private String content;
    private String none;
    private boolean sharemore;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNone() {
        return none;
    }

    public boolean isSharemore() {
        return sharemore;
    }
}
