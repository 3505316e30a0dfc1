package cn.com.belterix.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.media.FoxMedia;

import java.io.Serializable;

/**
 * A file attached to a homework, to a student's answer or to a correction: resource id, name,
 * suffix, kind (fileType: image, audio, video, link, ...), size in bytes as sent (a string),
 * duration of audio in seconds and the transcoded path on the file server, if any. edited marks an
 * image that was made in the image editor, which reopens it there instead of in the gallery. Parcelable, so lists of it travel in Bundles.
 */
public class HomeWorkAttachDTO implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String resourceId;
    private String resModuleId;
    private String resourceName;
    private String suffix;
    private String fileType;
    private String size;
    private long duration;
    private String transPath;
    private boolean edited;

    public HomeWorkAttachDTO() {
    }

    protected HomeWorkAttachDTO(Parcel in) {
        id = in.readString();
        resourceId = in.readString();
        resModuleId = in.readString();
        resourceName = in.readString();
        suffix = in.readString();
        fileType = in.readString();
        size = in.readString();
        duration = in.readLong();
        transPath = in.readString();
        edited = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResModuleId() {
        return resModuleId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public String getTransPath() {
        return transPath;
    }

    public void setTransPath(String transPath) {
        this.transPath = transPath;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(resourceId);
        dest.writeString(resModuleId);
        dest.writeString(resourceName);
        dest.writeString(suffix);
        dest.writeString(fileType);
        dest.writeString(size);
        dest.writeLong(duration);
        dest.writeString(transPath);
        dest.writeByte((byte) (edited ? 1 : 0));
    }

    public static final Parcelable.Creator<HomeWorkAttachDTO> CREATOR = new Parcelable.Creator<HomeWorkAttachDTO>() {
        @Override
        public HomeWorkAttachDTO createFromParcel(Parcel in) {
            return new HomeWorkAttachDTO(in);
        }

        @Override
        public HomeWorkAttachDTO[] newArray(int size) {
            return new HomeWorkAttachDTO[size];
        }
    };

    /**
     * The attachment as a downloadable media file: id, name and suffix, with the resource id (the
     * key of the download URL) in obj. Callers set the local path and the URL.
     */
    public FoxMedia toFoxMedia() {
        FoxMedia media = new FoxMedia();
        media.setId(id);
        media.setFileName(resourceName);
        media.setSuffix(suffix);
        media.setDownloadState(0);
        media.obj = resourceKey();
        return media;
    }

    /**
     * The id the file is stored under: resourceId, else resModuleId, else the attachment id.
     */
    private String resourceKey() {
        if (resourceId != null && resourceId.length() > 0) {
            return resourceId;
        }
        if (resModuleId != null && resModuleId.length() > 0) {
            return resModuleId;
        }
        return id;
    }

    /**
     * The attachment as an entry of the answer list, which lists works and files alike.
     */
    public HWStudentWorksDTO toHWStudentWorks() {
        HWStudentWorksDTO works = new HWStudentWorksDTO();
        works.setId(id);
        works.setResourceId(resourceKey());
        works.setResourceName(getResourceName());
        works.setSuffix(suffix);
        works.setFileType(fileType);
        works.setTransPath(transPath);
        return works;
    }
}
