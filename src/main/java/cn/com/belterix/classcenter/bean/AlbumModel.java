package cn.com.belterix.classcenter.bean;

import java.io.Serializable;

/**
 * A class album as the album list returns it; passed between the album screens in Intents.
 * The dummy album (id -1) of the class photo wall is built by the screens themselves.
 */
public class AlbumModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String uid;   // "-1" for the system albums
    private String name;
    private String description;
    private String classFullName;
    private String classId;
    private String count;   // number of pictures, as text
    private String dateline;   // seconds, as text
    private String power;
    private String resourceId;   // cover picture
    private int ismanager;
    private int attachCount;
    private int photoWallCount;
    private String thumbUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassFullName() {
        return classFullName;
    }

    public void setClassFullName(String classFullName) {
        this.classFullName = classFullName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getDateline() {
        return dateline;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getIsmanager() {
        return ismanager;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    public int getPhotoWallCount() {
        return photoWallCount;
    }

    public void setPhotoWallCount(int photoWallCount) {
        this.photoWallCount = photoWallCount;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
