package cn.com.belterix.appstore.api;

import cn.com.belterix.appstore.bean.AppCategoryResult;
import cn.com.belterix.appstore.bean.AppDetailsResult;
import cn.com.belterix.appstore.bean.AppListResult;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.entity.MsgResult;

/**
 * 应用商店
 */
public interface AppApi {
    /**
     * 应用商店列表
     *
     * @param appName   应用名称关键字
     * @param appType   应用类型
     * @param appScope  应用使用范围
     * @param page      分页
     * @param limit     每页大小
     */
    AppListResult getAppList(String appName, String appType, String appScope,int page, int limit) throws HttpConnectException;

    /**
     * 应用商店分类
     */
    AppCategoryResult getAppCategoryList(String appScope) throws HttpConnectException;

    /**
     * 添加应用
     */
    MsgResult addApp(String appid) throws HttpConnectException;

    /**
     * 删除应用
     */
    MsgResult removeApp(String appid) throws HttpConnectException;

    /**
     * 查看应用详情
     */
    AppDetailsResult appDetails(String appid) throws HttpConnectException;
}
