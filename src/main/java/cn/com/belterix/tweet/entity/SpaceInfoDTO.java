package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * The head of a user's space: name, status line, how often it was viewed and how many items it
 * holds, the dateline of its latest change (kept to ask for updates only) and the friendship
 * state, null when the viewer is not yet a friend.
 */
public class SpaceInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String status;
    private int viewCount;
    private int essayCount;
    private String dateline;
    private String friendStatus;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getEssayCount() {
        return essayCount;
    }

    public String getDateline() {
        return dateline;
    }

    public String getFriendStatus() {
        return friendStatus;
    }
}
