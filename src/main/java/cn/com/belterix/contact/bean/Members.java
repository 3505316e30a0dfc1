package cn.com.belterix.contact.bean;

import java.io.Serializable;

/**
 * A row of the group member list: a member, or the title of a role section (cateGory).
 */
public class Members implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private String role;
    private boolean cateGory;
    private boolean checked;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isCateGory() {
        return cateGory;
    }

    public void setCateGory(boolean cateGory) {
        this.cateGory = cateGory;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
