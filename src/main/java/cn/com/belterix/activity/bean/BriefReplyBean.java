package cn.com.belterix.activity.bean;

import java.io.Serializable;

/**
 * A reply under an activity comment. createDate is in seconds; replyName is set when the reply
 * answers another reply.
 */
public class BriefReplyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long uid;
    private String name;
    private String replyName;
    private String content;
    private long createDate;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }
}
