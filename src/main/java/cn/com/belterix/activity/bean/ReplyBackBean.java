package cn.com.belterix.activity.bean;

import java.io.Serializable;

/**
 * Reply to answering a comment; comment is the stored reply.
 */
public class ReplyBackBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private BriefReplyBean comment;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public BriefReplyBean getComment() {
        return comment;
    }
}
