package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * A page of group notices.
 */
public class GroupNoticeModel extends MsgResult {

    private List<GroupNoticeListModel> list;

    public List<GroupNoticeListModel> getList() {
        return list;
    }
}
