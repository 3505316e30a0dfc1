package cn.com.belterix.tweet.entity;

import com.media.FoxMedia;

import java.io.Serializable;

/**
 * A file or link attached to a feed item, notice or comment, as shown in the lists: the text
 * shown for it (file name with suffix, or the link's title), its url for links, its suffix and the
 * kind of file (type), the resource it is stored as (resModuleId), size in bytes, duration of
 * audio and how often it was played (clicks).
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String resModuleId;
    private String name;
    private String text;
    private String url;
    private String suffix;
    private Type type;
    private float size;
    private long duration;
    private int clicks;

    public void setId(String id) {
        this.id = id;
    }

    public void setResModuleId(String resModuleId) {
        this.resModuleId = resModuleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    /**
     * Kinds of attachment the screens show an icon for; anything else is shown as a plain file.
     */
    public enum Type {
        LINK, DOC, PPT, XLS, TXT, ZIP, PDF, PNG, VIDEO
    }

    /**
     * The attachment as a downloadable file: id, name and suffix, with the resource id (the key of
     * the download URL) in obj. Callers set the local path and the URL.
     */
    public FoxMedia toFoxMedia() {
        FoxMedia media = new FoxMedia();
        media.setId(id);
        media.setFileName(text);
        media.setSuffix(suffix);
        media.setDownloadState(0);
        media.obj = (resModuleId != null && resModuleId.length() > 0) ? resModuleId : id;
        return media;
    }
}
