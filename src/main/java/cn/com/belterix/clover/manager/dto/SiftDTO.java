package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * One choice of a list filter (level, subject, version, grade; or the activity filters): the id
 * sent with the request, null for "all", and the name shown. Subjects come from the server with
 * subjectId / subjectName, which toTrans copies into id and name.
 */
public class SiftDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String subjectId;
    private String subjectName;

    public SiftDTO() {
    }

    public SiftDTO(String id, String name) {
        this.id = id;
        this.name = name;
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

    /**
     * Copies subjectId and subjectName into id and name where those are empty, so a subject
     * reads like any other choice. Returns this entry.
     */
    public SiftDTO toTrans() {
        if (id == null || id.length() == 0) {
            id = subjectId;
        }
        if (name == null || name.length() == 0) {
            name = subjectName;
        }
        return this;
    }
}
