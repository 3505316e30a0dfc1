package cn.com.belterix.onlinedisk.bean;

import java.io.Serializable;

/**
 * A file or a folder (fileType "folder") of the online disk. scrq is when it was made, xqrq
 * when a share runs out; username is who shared it. filepath, down and selected are kept by
 * the screens: where the file was saved, whether it is downloaded, whether it is picked.
 */
public class OnlineDiskFileBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String fileName;
    private String folderName;
    private String fileType;
    private long fileSize;
    private String scrq;
    private String xqrq;
    private String username;
    private String filepath;
    private boolean down;
    private boolean selected;

    public static final String FILE_TYPE_FOLDER = "folder";

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getScrq() {
        return scrq;
    }

    public String getXqrq() {
        return xqrq;
    }

    public String getUsername() {
        return username;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
