/*
 * Models a named group of class-notice receivers with a checked flag and a checked-member count
 * for selection screens, and can turn itself into a tweet Tag. The count is stored on its own and
 * is not derived from the receiver list, so callers must keep it in step with the receivers they
 * select.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.tweet.entity.Tag;

import java.util.ArrayList;

public class ClassNoticeGroup {

    private String id;
    private String name;
    private ArrayList<ClassNoticeReceiver> list;
    private boolean isChecked;
    private int checkedCount;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ClassNoticeReceiver> getList() {
        return list;
    }

    public void setList(ArrayList<ClassNoticeReceiver> list) {
        this.list = list;
    }
    
    /**
     * Builds a new Tag that takes this group's id as its id and its name as its title; the
     * receivers and checked state are not copied.
     */
    public Tag toTag(){
        Tag tag = new Tag();
        tag.setId(getId());
        tag.setTitle(getName());
        return tag;
    }
}
