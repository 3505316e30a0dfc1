package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * The extras of a "praised" push message: the feed item (id) and who praised it (uid is taken
 * from the sender of the message, name from the extras).
 */
public class PraiseExtra implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String name;

    public String getId() {
        return id;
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
}
