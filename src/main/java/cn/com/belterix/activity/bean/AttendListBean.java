package cn.com.belterix.activity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to the participant list request of an activity.
 */
public class AttendListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private List<AttendBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<AttendBean> getList() {
        return list;
    }
}
