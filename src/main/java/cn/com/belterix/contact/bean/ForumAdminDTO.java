package cn.com.belterix.contact.bean;

/**
 * An administrator of a group, in the member list by role.
 */
public class ForumAdminDTO {

    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
