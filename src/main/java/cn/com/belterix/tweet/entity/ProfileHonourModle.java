package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * A medal shown on a user's profile and honour wall: name, picture URL and description.
 */
public class ProfileHonourModle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String img;
    private String description;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }
}
