package cn.com.belterix.lechat.core.entity;

import cn.com.belterix.clover.model.ContactItem;

import java.util.List;

/**
 * The people a user can write to, as the old contact request returns them: friends and the
 * people of the user's classes.
 */
public class Receivers {

    private List<ContactItem> clazz;
    private List<ContactItem> friend;

    public List<ContactItem> getClazz() {
        return clazz;
    }

    public void setClazz(List<ContactItem> clazz) {
        this.clazz = clazz;
    }

    public List<ContactItem> getFriend() {
        return friend;
    }

    public void setFriend(List<ContactItem> friend) {
        this.friend = friend;
    }
}
