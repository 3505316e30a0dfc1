package cn.com.belterix.contact.bean;

/**
 * A teacher in a group, in the member list by role.
 */
public class ForumTeacherDTO {

    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
