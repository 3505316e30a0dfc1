/*
 * Fetches notice data by GET under the HttpUtils host plus services/lexin. Each public method runs
 * initBeans, builds a path from the notice id and hands it to doGet. getNoticeClasses and
 * getNoticeDetail turn an HttpException into an AlbumConnectException carrying only its message,
 * while leakPm lets HttpException through and uses the AppContext instance in place of a caller's
 * context.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class NoticeApiImpl implements NoticeApi {
	private String baseUrl;
	private String uid;
	private HttpUtils httpUtils;
	
	@Override
	public String getNoticeClasses(Context context, String noticeId)
			throws AlbumConnectException {
		initBeans(context);
		
		String url = new StringBuilder()
				.append(baseUrl)
				.append("/clazz/")
				.append(uid).append("/notice/")
				.append(noticeId).append("/read/class/list").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// The notice id is sent twice, as a path segment and as the same param.
		mapParams.put("same", noticeId);
		mapParams.put("uid", uid); 
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) { 
			throw new AlbumConnectException(e.getMessage());
		}
	}
	
	@Override
	public String getNoticeDetail(Context context,String noticeId) throws AlbumConnectException {
		initBeans(context);
		
		String url = new StringBuilder().append(baseUrl)
				.append("/clazz/").append(uid).append("/notice/simple/")
				.append(noticeId).append("/detail").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("id", noticeId);
		mapParams.put("title", 1); 
		
		try { 
			return doGet(context, url, mapParams);
		} catch (HttpException e) { 
			throw new AlbumConnectException(e.getMessage());
		}
	}


	@Override
	public String leakPm(String noticeId) throws HttpException {
		initBeans(AppContext.getInstance());
		String url = new StringBuilder().append(baseUrl)
				.append("/clazz/notice/")
				.append(noticeId).append("/leak/pm").toString();
		return doGet(AppContext.getInstance(),url, null);
	}
	/**
	 * All three fields, uid included, are set only on the first call while httpUtils is null, so
	 * later calls keep the host id read then; the context argument is not used.
	 */
	private void initBeans(Context context) {
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = new StringBuilder()
					.append(httpUtils.getHost())
					.append("services/lexin").toString();
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	/**
	 * Null or empty params leave the URL as built; otherwise the GET uses what formatUrl returns
	 * for url and params.
	 */
	public String doGet(Context context,String url, Map<String, Object> params) throws HttpException{
		String s = (null == params || params.size() <= 0) ?
				  url: httpUtils.formatUrl(url,params);
		return httpUtils.httpGetForString(context,s);
	}
}
