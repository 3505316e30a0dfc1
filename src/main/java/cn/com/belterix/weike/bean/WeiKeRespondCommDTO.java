package cn.com.belterix.weike.bean;

import java.io.Serializable;

/**
 * Reply to posting a comment on a micro lesson.
 */
public class WeiKeRespondCommDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private WeiKeCommentDTO comment;

    /**
     * The posted comment as stored by the server; null when it was not stored.
     */
    public WeiKeCommentDTO toWeiKeComment() {
        return success ? comment : null;
    }
}
