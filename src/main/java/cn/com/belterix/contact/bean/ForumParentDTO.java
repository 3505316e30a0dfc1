package cn.com.belterix.contact.bean;

/**
 * A parent in a group, in the member list by role.
 */
public class ForumParentDTO {

    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
