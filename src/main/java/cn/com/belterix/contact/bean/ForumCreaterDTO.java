package cn.com.belterix.contact.bean;

/**
 * The creator of a group, in the member list by role.
 */
public class ForumCreaterDTO {

    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
