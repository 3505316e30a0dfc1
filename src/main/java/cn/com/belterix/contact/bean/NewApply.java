package cn.com.belterix.contact.bean;

/**
 * A friend or group join request, as it comes in the apply list and in the extras of the
 * "new apply" system messages. forum_id is set (above 0) for group requests; my is true when the
 * user sent the request. friend_status: 0 waiting, 1 agreed, else ignored; applyResult is what
 * the user answered (1 agreed, 2 refused).
 */
public class NewApply {

    private String id;
    private String uid;
    private String uName;
    private String name;
    private String friend_id;
    private int friend_status;
    private long forum_id;
    private String forum_name;
    private String post_script;
    private long dateline;
    private boolean my;
    private int applyResult;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getuName() {
        return uName;
    }

    public String getName() {
        return name;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(int friend_status) {
        this.friend_status = friend_status;
    }

    public long getForum_id() {
        return forum_id;
    }

    public String getForum_name() {
        return forum_name;
    }

    public String getPost_script() {
        return post_script;
    }

    public long getDateline() {
        return dateline;
    }

    public boolean isMy() {
        return my;
    }

    public int getApplyResult() {
        return applyResult;
    }

    public void setApplyResult(int applyResult) {
        this.applyResult = applyResult;
    }
}
