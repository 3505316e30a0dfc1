package cn.com.belterix.lechat.core.entity;

import cn.com.belterix.tweet.entity.Attachment;

import java.io.Serializable;

/**
 * A person as the app keeps them: the signed-in user (the host) and the people of the contact
 * lists, which extend it. type is the role as a number (4 teacher, 5 parent, 6 student, 7
 * admin), role the role as the server names it; status is the user's signature. The name is
 * kept with its pinyin (full, head characters, first letter) for sorting and searching.
 * Two contacts are the same when their ids match.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String fieldId;
    private String forumId;
    private String name;
    private String userName;
    private String namePinYinHeadChar;
    private String nameFirstPinYin;
    private String nameQuanPin;
    private String namePinyin;
    private String msg;
    private String status;
    private String role;
    private int type;
    private String schoolId;
    private String classId;
    private String apps;
    private boolean director;
    private boolean ecampus;
    private String currDate;
    private String avatarUrl;
    private Attachment.Type attachmentType;

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Contact)) {
            return false;
        }
        String otherId = ((Contact) obj).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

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

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNamePinYinHeadChar() {
        return namePinYinHeadChar;
    }

    public void setNamePinYinHeadChar(String namePinYinHeadChar) {
        this.namePinYinHeadChar = namePinYinHeadChar;
    }

    public String getNameFirstPinYin() {
        return nameFirstPinYin;
    }

    public void setNameFirstPinYin(String nameFirstPinYin) {
        this.nameFirstPinYin = nameFirstPinYin;
    }

    public String getNameQuanPin() {
        return nameQuanPin;
    }

    public void setNameQuanPin(String nameQuanPin) {
        this.nameQuanPin = nameQuanPin;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getApps() {
        return apps;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public boolean isDirector() {
        return director;
    }

    public void setDirector(boolean director) {
        this.director = director;
    }

    public boolean isEcampus() {
        return ecampus;
    }

    public void setEcampus(boolean ecampus) {
        this.ecampus = ecampus;
    }

    public String getCurrDate() {
        return currDate;
    }

    public void setCurrDate(String currDate) {
        this.currDate = currDate;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Attachment.Type getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(Attachment.Type attachmentType) {
        this.attachmentType = attachmentType;
    }
}
