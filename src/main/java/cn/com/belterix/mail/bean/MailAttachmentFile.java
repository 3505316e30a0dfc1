package cn.com.belterix.mail.bean;

/**
 * A file attached to a mail: its name, type (suffix) and size, and where it is, on the server
 * (uri) or on the device (absoluteFilePath).
 */
public class MailAttachmentFile {

    private String id;
    private String fileName;
    private String fileType;
    private long fileSize;
    private String uri;
    private String absoluteFilePath;

    public MailAttachmentFile() {
    }

    /** A file of the device to attach to a mail being written. */
    public MailAttachmentFile(java.io.File file) {
        this.fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        this.fileType = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
        this.fileSize = file.length();
        this.absoluteFilePath = file.getAbsolutePath();
    }

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getUri() {
        return uri;
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }
}
