/*
 * Pairs a list of receiver entries with a free-text remark, both set and read through plain
 * accessors with no checks.
 */
package cn.com.belterix.onlinedisk.bean;

import java.util.List;

public class OnlineDiskReceiveDetail {
    
    /**
     * The list reference is stored as given; it may be null until the setter is called.
     */
    private List<OnlineDiskReceiverInfo> receivePersonList;
    
    private String remark;

    public List<OnlineDiskReceiverInfo> getReceivePersonList() {
        return receivePersonList;
    }

    public void setReceivePersonList(List<OnlineDiskReceiverInfo> receivePersonList) {
        this.receivePersonList = receivePersonList;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
