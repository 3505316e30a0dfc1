package cn.com.belterix.weike.bean;

import java.io.Serializable;

/**
 * A comment on a micro lesson: its author (uid, name), the author of the comment it answers
 * (author, empty for a direct comment), its text and dateline in seconds.
 */
public class WeiKeCommentDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String name;
    private String author;
    private String message;
    private long dateline;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }

    public long getDateline() {
        return dateline;
    }
}
