package cn.com.belterix.activity.bean;

import com.media.FoxBitmap;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to editing an activity; cover holds the stored cover picture, if one was sent.
 */
public class EditActivityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String msg;
    private List<FoxBitmap> cover;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<FoxBitmap> getCover() {
        return cover;
    }
}
