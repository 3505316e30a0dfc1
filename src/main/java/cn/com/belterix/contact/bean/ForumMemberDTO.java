package cn.com.belterix.contact.bean;

import java.util.ArrayList;

/**
 * Details of a group: its name, notice setting, member count, the first members, the role of
 * the user in it and the id of the pin when the user pinned the group chat. message is set
 * when the group cannot be shown (removed, or the user is no member any more).
 */
public class ForumMemberDTO {

    private String message;
    private String name;
    private int set;   // notice setting
    private int total;
    private String memberType;
    private ArrayList<MembersDTO> members;
    private long chatTopId;

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public int getSet() {
        return set;
    }

    public int getTotal() {
        return total;
    }

    public String getMemberType() {
        return memberType;
    }

    public ArrayList<MembersDTO> getMembers() {
        return members;
    }

    public long getChatTopId() {
        return chatTopId;
    }
}
