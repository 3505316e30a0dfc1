package cn.com.belterix.contact.bean;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * Reply of adding members to a group or removing them; dateline is the server time of the change.
 */
public class AddGroupMemResult extends MsgResult {

    private long dateline;

    public long getDateline() {
        return dateline;
    }
}
