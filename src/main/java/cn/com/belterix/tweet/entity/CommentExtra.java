package cn.com.belterix.tweet.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * The extras of a "new comment" push message: the comment (id, author uid / name / role, text,
 * dateline in seconds, the user it answers) and the feed item it belongs to (moduleId).
 */
public class CommentExtra implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String moduleId;
    private String uid;
    private String name;
    private String role;
    private String content;
    private long dateline;
    private String replyName;
    private String replyUid;

    public String getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * The pushed comment as an entry of the feed item's comment list. A dateline of 0 gives the
     * current time.
     */
    public TweetCommentItem createComment() {
        TweetCommentItem comment = new TweetCommentItem();
        comment.setId(id);
        comment.setTweetId(moduleId);
        comment.setModule("feed");
        comment.setPhotoId(uid);
        comment.setPublisherName(name);
        comment.setRole(role);
        comment.setContent(content);
        comment.setReplyName(replyName);
        comment.setReplyUid(replyUid);
        comment.setCreateDate(dateline == 0 ? new Date() : new Date(dateline * 1000L));
        return comment;
    }
}
