package cn.com.belterix.appstore.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * A page of the app store list.
 */
public class AppListResult extends MsgResult {

    private List<ClassApp> list;

    public List<ClassApp> getList() {
        return list;
    }
}
