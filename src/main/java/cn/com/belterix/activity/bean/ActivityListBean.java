package cn.com.belterix.activity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to the activity list request, and to publishing an activity or a comment: success flag,
 * server message and the activities of the requested page.
 */
public class ActivityListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String msg;
    private List<ActivityListItemBean> list;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<ActivityListItemBean> getList() {
        return list;
    }
}
