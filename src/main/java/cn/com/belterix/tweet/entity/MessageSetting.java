/*
 * Holds a user's message preferences: five flags choosing which kinds of message (notifications,
 * mentions, comments, chat and praise) are received, plus an int request interval. All state sits
 * in plain fields with getters and setters and no checks, so a new instance starts with every flag
 * false and an interval of 0.
 */
package cn.com.belterix.tweet.entity;

/**
 * 消息设置
 */
public class MessageSetting {
    private boolean isReceiveNotification;
    private boolean isReceiveAtMe;
    private boolean isReceiveCommentMe;
    private boolean isReceiveChatMessage;
    private boolean isReceivePraiseMe;
    /**
     * No unit or range is enforced; any int, including zero or a negative value, is stored as
     * given.
     */
    private int messageRequestInterval;

    public boolean isReceiveNotification() {
        return isReceiveNotification;
    }

    public void setReceiveNotification(boolean isReceiveNotification) {
        this.isReceiveNotification = isReceiveNotification;
    }

    public boolean isReceiveAtMe() {
        return isReceiveAtMe;
    }

    public void setReceiveAtMe(boolean isReceiveAtMe) {
        this.isReceiveAtMe = isReceiveAtMe;
    }

    public boolean isReceiveCommentMe() {
        return isReceiveCommentMe;
    }

    public void setReceiveCommentMe(boolean isReceiveCommentMe) {
        this.isReceiveCommentMe = isReceiveCommentMe;
    }

    public boolean isReceiveChatMessage() {
        return isReceiveChatMessage;
    }

    public void setReceiveChatMessage(boolean isReceiveChatMessage) {
        this.isReceiveChatMessage = isReceiveChatMessage;
    }

    public boolean isReceivePraiseMe() {
        return isReceivePraiseMe;
    }

    public void setReceivePraiseMe(boolean isReceivePraiseMe) {
        this.isReceivePraiseMe = isReceivePraiseMe;
    }

    public int getMessageRequestInterval() {
        return messageRequestInterval;
    }

    public void setMessageRequestInterval(int messageRequestInterval) {
        this.messageRequestInterval = messageRequestInterval;
    }

}
