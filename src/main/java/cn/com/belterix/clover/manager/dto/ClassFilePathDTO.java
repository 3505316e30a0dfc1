package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.tweet.entity.Attachment;

/**
 * A local file picked for upload: its name without suffix, full path, size in bytes, suffix, the
 * kind of file shown for it and, for the online disk, the folder it goes to (uploadPath).
 */
public class ClassFilePathDTO {

    private String name;
    private String path;
    private long size;
    private String suffix;
    private Attachment.Type type;
    private String uploadPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Attachment.Type getType() {
        return type;
    }

    public void setType(Attachment.Type type) {
        this.type = type;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }
}
