/*
 * Issues settings requests for the current user: notice configuration, the password-change page
 * address, preloaded config values and app status. Unlike the other api classes it keeps no
 * fields. Each method fetches the HttpUtils bean and the user id afresh, so a change of host user
 * is picked up on the next call. Responses come back as raw strings.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingApiImpl implements SettingApi{

	@Override
	public String loadNoticeConfig(Context mContext)throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/" +uid + 
				"/noticeConfig";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // uid appears both in the path and in the formatted parameters.
        url = HttpUtils.formatUrl(url, params);
        return httpUtils.httpGetForString(mContext, url);
	}

	@Override
	public String getDxingPwChangeUri() throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/u/"+
				uid+"/enterModifyPwd";
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}

	@Override
	public String preLoadConfig(String keys) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/preload/"+uid;
		Map<String, Object> mapMarams = new HashMap<>();
		mapMarams.put("uid", uid);
		mapMarams.put("paramArr", keys);
		// This two-argument post carries no context or files; keys is passed unchanged as
		// paramArr.
		return httpUtils.httpPostForString(url,mapMarams);
	}

	/**
	 * 查询APP状态信息
	 * @param appId      
	 * @return jsonString
	 */
	@Override
    public String queryAppStatus(String... appId)throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/appstore/"+
				uid+"/auth";
		Map<String, Object> mapMarams = new HashMap<>();
		mapMarams.put("uid", uid);
		// Multiple ids are joined by commas; for example, the ids "a" and "b" become "a,b".
		mapMarams.put("appIds", TextUtils.join(",", appId));
		url = HttpUtils.formatUrl(url,mapMarams);
		return httpUtils.httpGetForString(url);
	}
}
