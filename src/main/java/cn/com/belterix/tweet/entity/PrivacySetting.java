/*
 * Serializable holder for a user's role and two int privacy levels, one for messages and one for
 * the personal space, stored without validation.
 */
package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * 用户隐私设置
 *
 */
public class PrivacySetting implements Serializable{

    /**
     * Fixed so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = -8297480990315946629L;

    /**
     * Key strings that match the names of the two privacy fields.
     */
    public static final String KEY_SPACE_PRIVACY = "spacePrivacy";
    
    public static final String KEY_MESSAGE_PRIVACY = "messagePrivacy";
    
    /** 角色 */
    private String role;
    
    /** 私信隐私 */
    private int messagePrivacy;

    /** 空间隐私 */
    private int spacePrivacy;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getMessagePrivacy() {
        return messagePrivacy;
    }

    public void setMessagePrivacy(int messagePrivacy) {
        this.messagePrivacy = messagePrivacy;
    }

    public int getSpacePrivacy() {
        return spacePrivacy;
    }

    public void setSpacePrivacy(int spacePrivacy) {
        this.spacePrivacy = spacePrivacy;
    }
}
