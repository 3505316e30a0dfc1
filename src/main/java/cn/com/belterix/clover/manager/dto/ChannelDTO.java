package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A thread of a forum channel: its id (tid), subject (HTML), author and the author's avatar URL,
 * dateline (seconds, as text) and the number of replies as text.
 */
public class ChannelDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tid;
    private String subject;
    private String author;
    private String avatar;
    private String dateline;
    private String replies;

    public String getTid() {
        return tid;
    }

    public String getSubject() {
        return subject;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDateline() {
        return dateline;
    }

    public String getReplies() {
        return replies;
    }
}
