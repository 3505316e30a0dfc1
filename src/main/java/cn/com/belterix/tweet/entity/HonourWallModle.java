package cn.com.belterix.tweet.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the honour wall: the medals the user has got and those not yet got (no).
 */
public class HonourWallModle implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private List<ProfileHonourModle> get;
    private List<ProfileHonourModle> no;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<ProfileHonourModle> getGet() {
        return get;
    }

    public List<ProfileHonourModle> getNo() {
        return no;
    }
}
