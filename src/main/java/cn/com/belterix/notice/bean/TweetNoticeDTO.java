package cn.com.belterix.notice.bean;

/**
 * A receiver of a notice in the notice details: who, whether and when they read it (flag,
 * dateline) and, for receivers reached by SMS, the SMS state.
 */
public class TweetNoticeDTO {

    private long uid;
    private String name;
    private String photoUrl;
    private int flag;   // 0 not read yet
    private long dateline;   // seconds, 0 when not read
    private int groupType;
    private String smsType;
    private int smsStatus;
    private boolean moble;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getFlag() {
        return flag;
    }

    public long getDateline() {
        return dateline;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getSmsType() {
        return smsType;
    }

    public int getSmsStatus() {
        return smsStatus;
    }

    public boolean isMoble() {
        return moble;
    }
}
