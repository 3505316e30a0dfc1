package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * An entry of "related to me": someone mentioned the user, commented or praised a comment
 * (type "relative", "comment", "comment_like"). uid and name are that user, fname and message the
 * author and text of the feed item concerned, comment the comment text (or
 * commentAudoResourceId for a voice comment), reply whether it answers the user's comment.
 * The picture shown is the item's medal (decorationPicPath) or its first image (resourceId, when
 * isImage is "1"). feedId and feedType open the item; dateline is in seconds.
 */
public class RelateMeDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String uid;
    private String name;
    private String fname;
    private String message;
    private String comment;
    private String commentAudoResourceId;
    private long dateline;
    private String decorationPicPath;
    private String resourceId;
    private String isImage;
    private String feedId;
    private String feedType;
    private boolean reply;

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getFname() {
        return fname;
    }

    public String getMessage() {
        return message;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentAudoResourceId() {
        return commentAudoResourceId;
    }

    public long getDateline() {
        return dateline;
    }

    public String getDecorationPicPath() {
        return decorationPicPath;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getIsImage() {
        return isImage;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedType() {
        return feedType;
    }

    public boolean isReply() {
        return reply;
    }
}
