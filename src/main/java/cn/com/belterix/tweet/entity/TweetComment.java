package cn.com.belterix.tweet.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a feed item: the item it belongs to (tweetId, in module), the comment it answers
 * (parentId, written by replyName / replyUid), its text and time, and its author (photoId is the
 * author's user id, which is also the key of the avatar).
 */
public class TweetComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String tweetId;
    private String parentId;
    private String module;
    private String content;
    private Date createDate;
    private String photoId;
    private String publisherName;
    private String role;
    private String replyName;
    private String replyUid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTweetId() {
        return tweetId;
    }

    public void setTweetId(String tweetId) {
        this.tweetId = tweetId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(String replyUid) {
        this.replyUid = replyUid;
    }
}
