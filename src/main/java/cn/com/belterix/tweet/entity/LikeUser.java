package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * A user who praised a feed item. Two entries are the same user when their uid is equal, so the
 * current user's entry can be removed again by building a new one.
 */
public class LikeUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private String role;

    public LikeUser() {
    }

    public LikeUser(String uid, String name, String role) {
        this.uid = uid;
        this.name = name;
        this.role = role;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LikeUser other = (LikeUser) o;
        return uid == null ? other.uid == null : uid.equals(other.uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
