package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * A receiver group or class offered when choosing where something goes (a class, a course, a
 * group of notice receivers): id, title shown (name as the older lists send it), level (a class's
 * grade or code) and the number of members (num). groupPosition and childPosition remember where it
 * was picked in an expandable list; childPosition stays -1 for an entry that stands for a whole
 * group.
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String name;
    private String level;
    private int num;
    private int groupPosition;
    private int childPosition = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }
}
