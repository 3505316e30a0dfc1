package cn.com.belterix.mail.bean;

import java.util.List;

/**
 * A mail of a mail list. The list adapter also puts title rows (tag true) between the mails,
 * whose message holds the time section ("today", "yesterday"...); convertedDate is the send
 * time as the list shows it, worked out once.
 */
public class MailInfo {

    /** The mail in the user's folder (what star, read, delete act on). */
    private String id;
    /** The mail itself, the same for the sender and every receiver. */
    private String mailId;
    /** The attachments (detail only). */
    private List<MailAttachmentFile> attachmentList;

    private String folder;
    private String subject;
    private String sender;
    private String senderName;
    private List<ReceiverInfo> receiverList;
    private String sendDate;   // "yyyy-MM-dd HH:mm:ss"
    private String convertedDate;
    private int readed;
    private int star;
    private int urgent;
    private int attachmentCount;
    private boolean tag;
    private String message;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getMailId() {
        return mailId;
    }

    public List<MailAttachmentFile> getAttachmentList() {
        return attachmentList;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getFolder() {
        return folder;
    }

    public String getSubject() {
        return subject;
    }

    public String getSender() {
        return sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public List<ReceiverInfo> getReceiverList() {
        return receiverList;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getConvertedDate() {
        return convertedDate;
    }

    public void setConvertedDate(String convertedDate) {
        this.convertedDate = convertedDate;
    }

    public int getReaded() {
        return readed;
    }

    public int getStar() {
        return star;
    }

    public int getUrgent() {
        return urgent;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
