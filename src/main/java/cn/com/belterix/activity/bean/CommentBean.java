package cn.com.belterix.activity.bean;

import com.media.FoxBitmap;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on an activity with its pictures and the first replies under it; dateline is in
 * seconds. Passed to the comment detail screen as an Intent extra.
 */
public class CommentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long uid;
    private String name;
    private String content;
    private long dateline;
    private int commentCount;
    private List<BriefReplyBean> comments;
    private List<FoxBitmap> attachments;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public long getDateline() {
        return dateline;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<BriefReplyBean> getComments() {
        return comments;
    }

    public void setComments(List<BriefReplyBean> comments) {
        this.comments = comments;
    }

    public List<FoxBitmap> getAttachments() {
        return attachments;
    }
}
