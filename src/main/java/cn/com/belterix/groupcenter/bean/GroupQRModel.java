package cn.com.belterix.groupcenter.bean;

import java.io.Serializable;

/**
 * Content of a group or class QR code, written and read as JSON: the group id or class code,
 * the uid of who made the code and the type ("groupCode" or "classCode").
 */
public class GroupQRModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
