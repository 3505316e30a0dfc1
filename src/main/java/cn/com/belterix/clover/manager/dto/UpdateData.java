package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;
import java.util.List;

/**
 * What changed on a feed item since it was loaded: its counts of comments and praises, whether
 * the user praises it (love = 1), the names of those who praise it (comma separated) and its
 * latest comments.
 */
public class UpdateData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int commentCount;
    private int likeCount;
    private int love;
    private String likeUsers;
    private List<TweetCommentDTO> comments;

    public String getId() {
        return id;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getLove() {
        return love;
    }

    public String getLikeUsers() {
        return likeUsers;
    }

    public List<TweetCommentDTO> getComments() {
        return comments;
    }
}
