package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * Reply to posting a comment: the comment as stored, with its new id.
 */
public class TweetCommentResultDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private TweetCommentDTO comment;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public TweetCommentDTO getComment() {
        return comment;
    }
}
