package cn.com.belterix.contact.bean;

/**
 * An ordinary member of a group, in the member list by role.
 */
public class ForumOrdinaryDTO {

    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
