package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.tweet.entity.TweetCommentItem;
import com.media.FoxAudio;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A comment on a feed item as the server lists it: author (uid, name, role), text, dateline in
 * seconds, the comment it answers (replyId, by replyName / replyUid) and its attachments, of which
 * an audio file is the voice of the comment.
 */
public class TweetCommentDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String feedId;
    private String uid;
    private String name;
    private String role;
    private String content;
    private long dateline;
    private String replyId;
    private String replyName;
    private String replyUid;
    private List<AttachmentDTO> attachments;

    public String getId() {
        return id;
    }

    /**
     * The comment as an entry of the feed item's comment list. A dateline of 0 gives the current
     * time; the first audio attachment becomes the comment's voice.
     */
    public TweetCommentItem toTweetComment() {
        TweetCommentItem comment = new TweetCommentItem();
        comment.setId(id);
        comment.setTweetId(feedId);
        comment.setModule("feed");
        comment.setPhotoId(uid);
        comment.setPublisherName(name);
        comment.setRole(role);
        comment.setContent(content);
        comment.setParentId(replyId);
        comment.setReplyName(replyName);
        comment.setReplyUid(replyUid);
        comment.setCreateDate(dateline == 0 ? new Date() : new Date(dateline * 1000L));
        if (attachments != null) {
            for (AttachmentDTO attachment : attachments) {
                if (attachment.isAudio()) {
                    FoxAudio voice = new FoxAudio();
                    voice.setDownloadState(0);
                    voice.setId(attachment.getId());
                    voice.obj = attachment.getResModuleId();
                    voice.setLength(attachment.getDuration());
                    voice.setSuffix("amr");
                    voice.setFilePath(Constants.buildFilePath());
                    comment.setVoice(voice);
                    break;
                }
            }
        }
        return comment;
    }
}
