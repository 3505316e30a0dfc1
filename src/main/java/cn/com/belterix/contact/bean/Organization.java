package cn.com.belterix.contact.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * The school organization of a teacher's contacts. As a tree (tree true) the list holds the
 * departments and people (isUser) of the school; otherwise teacher holds the colleagues.
 * message is set when the school has no organization to show.
 */
public class Organization extends MsgResult {

    private boolean tree;
    private String message;
    private List<User> teacher;
    private List<ContactGroup> list;

    public boolean isTree() {
        return tree;
    }

    public String getMessage() {
        return message;
    }

    public List<User> getTeacher() {
        return teacher;
    }

    public List<ContactGroup> getList() {
        return list;
    }
}
