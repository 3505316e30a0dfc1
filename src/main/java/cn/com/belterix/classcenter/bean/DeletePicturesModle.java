package cn.com.belterix.classcenter.bean;

/**
 * Reply of deleting pictures or an album, or of editing an album.
 */
public class DeletePicturesModle {

    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }
}
