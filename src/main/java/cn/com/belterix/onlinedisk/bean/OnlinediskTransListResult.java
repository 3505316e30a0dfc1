package cn.com.belterix.onlinedisk.bean;

import cn.com.belterix.clover.utils.remote.RemoteJob;

/**
 * A row of the transfer list: a title row (type 0 running, 2 done) or a transfer (type 1
 * running, 3 done) and its job.
 */
public class OnlinediskTransListResult {

    private int type;
    private RemoteJob fileBean;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RemoteJob getFileBean() {
        return fileBean;
    }

    public void setFileBean(RemoteJob fileBean) {
        this.fileBean = fileBean;
    }
}
