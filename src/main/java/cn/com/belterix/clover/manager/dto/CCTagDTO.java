package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A class (or course) of a teacher, as offered when choosing where to post: id, name and the
 * level (grade) shown before the name; isNew counts new items in it and newNotice tells that it has
 * an unread notice.
 */
public class CCTagDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String level;
    private int isNew;
    private boolean newNotice;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public boolean isNewNotice() {
        return newNotice;
    }

    public void setNewNotice(boolean newNotice) {
        this.newNotice = newNotice;
    }
}
