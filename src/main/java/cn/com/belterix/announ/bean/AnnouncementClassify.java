package cn.com.belterix.announ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A column of the school announcements and its sub columns.
 */
public class AnnouncementClassify implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private List<AnnouncementClassify> children;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<AnnouncementClassify> getChildren() {
        return children;
    }
}
