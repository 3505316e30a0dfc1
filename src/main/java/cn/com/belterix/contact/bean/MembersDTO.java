package cn.com.belterix.contact.bean;

/**
 * One of the first members shown in the group details.
 */
public class MembersDTO {

    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
