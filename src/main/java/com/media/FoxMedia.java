package com.media;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A media attachment: a file that lives on the server (url, resource fields) and may have a local
 * copy (filePath + fileName, uri). Pictures are {@link FoxBitmap}s and voices {@link FoxAudio}s.
 * The field names are the ones of the server's attachment JSON, so Gson maps replies straight
 * onto these beans. Serializable, as the beans travel in intents and in the disk caches. The
 * fields are @Expose'd: the screens keep a tweet's pictures and voice as JSON made by a Gson that
 * writes exposed fields only (NotePubView's expandGson), and publishing reads uri and obj back.
 */
public class FoxMedia implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Server id of the resource (or a local UUID for a recording not yet sent). */
    @Expose
    private String id;
    /** Display name, e.g. the original file name. */
    @Expose
    private String name;
    /** Kind the server gives the attachment: "image", "audio", "video"... */
    @Expose
    private String type;
    /** Address the file is downloaded from. */
    @Expose
    private String url;
    /** Local path of the file once it is on the device. */
    @Expose
    private String uri;
    /** Local folder the file is saved in, ending with a separator. */
    @Expose
    private String filePath;
    /** Local file name inside filePath. */
    @Expose
    private String fileName;
    /** Download progress state: 0 not downloaded; the screens use other values for downloading and downloaded. */
    @Expose
    private int downloadState;
    /** Size in kilobytes. */
    @Expose
    private float size;
    /** Play length of audio and video; the recording screens store milliseconds. */
    @Expose
    private long duration;
    /** Id of the stored resource on the server. */
    @Expose
    private String resModuleId;
    /** Stored file name on the server or CDN, without suffix. */
    @Expose
    private String resName;
    /** Folder of the stored file on the CDN (empty when the file is served by id). */
    @Expose
    private String resPath;
    /** Suffix of the stored file, with its dot, e.g. ".jpg". */
    @Expose
    private String resSuffix;
    /** Suffix of the stored thumbnails, with its dot. */
    @Expose
    private String thumbSuffix;

    /** Suffix of the local file, without dot ("amr", "mp3", "jpg"); added to a file name without one on download. */
    public String suffix;

    /**
     * A value the screen attaches to the media: for voices the name the file is uploaded under
     * (the server's resource id once sent), elsewhere the screen's own tag.
     */
    @Expose
    public Object obj;

    /** Handler message code a screen wants sent when this media finishes downloading. */
    public int what1;

    public FoxMedia() {
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getResModuleId() {
        return resModuleId;
    }

    public void setResModuleId(String resModuleId) {
        this.resModuleId = resModuleId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public String getResSuffix() {
        return resSuffix;
    }

    public void setResSuffix(String resSuffix) {
        this.resSuffix = resSuffix;
    }

    public String getThumbSuffix() {
        return thumbSuffix;
    }

    public void setThumbSuffix(String thumbSuffix) {
        this.thumbSuffix = thumbSuffix;
    }
}
