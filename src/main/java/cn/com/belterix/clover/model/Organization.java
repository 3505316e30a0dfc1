/*
 * Result payload for a contact directory: a tree flag, a teacher list and the top-level
 * ContactGroups, carried with the message fields inherited from MsgResult. Nothing here builds or
 * links groups; they are stored as given.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class Organization extends MsgResult {

    private boolean tree;

    private List<User> teacher;
    /** 通讯录组织数据*/
    private List<ContactGroup> list;

    public boolean isTree() {
        return tree;
    }

    public void setTree(boolean tree) {
        this.tree = tree;
    }

    public List<User> getTeacher() {
        return teacher;
    }

    public void setTeacher(List<User> teacher) {
        this.teacher = teacher;
    }

    public List<ContactGroup> getList() {
        return list;
    }

    public void setList(List<ContactGroup> list) {
        this.list = list;
    }
}
