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
