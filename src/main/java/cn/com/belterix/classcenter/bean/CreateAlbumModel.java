package cn.com.belterix.classcenter.bean;

/**
 * Reply of "create album": the id of the new album. success is null when the server left it out.
 */
public class CreateAlbumModel {

    private Boolean success;
    private String message;
    private String albumId;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public String getAlbumId() {
        return albumId;
    }
}
