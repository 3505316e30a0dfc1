/*
 * Calls the personal-space endpoints for praise rankings, activity feeds, profiles, status text
 * and decorations, returning each raw response body. Each method runs initBeans first, which
 * caches the HTTP helper, base URL and current user id on first use. It then builds a path from
 * uid and its varargs and sends it through doGet or doPost. HttpException is wrapped in
 * AlbumConnectException.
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

public class QzoneApiImpl implements QzoneApi {

	private HttpUtils	httpUtils;
	private String baseUrl;
	private String uid;
	
	
	@Override
	public String findUserList(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		// Needs four values: params[0] and params[1] become path segments, params[2] is page and
		// params[3] is limit; fewer throws ArrayIndexOutOfBoundsException.
		String url = baseUrl + "/"+uid+"/praise/"+params[0]+"/"+params[1]+"/users";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", params[2]);
		mapParams.put("limit", params[3]);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String findUserLiveInfos(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/user/"+uid+"/space/"+params[0]+"/feed/list";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// params[0] is the space owner's id, used both in the path and as suid; page and limit
		// follow at indexes 1 and 2.
		mapParams.put("suid", params[0]);
		mapParams.put("page", params[1]);
		mapParams.put("limit", params[2]);
		// A fixed flag sent on every feed request as the integer 1.
		mapParams.put("noHtml", 1);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String findProfile(Context context, String... suid)
			throws AlbumConnectException {
		initBeans(context);
		// Only the first suid value is used; it appears in the path and again as a query
		// parameter.
		String url = baseUrl + "/user/"+uid+"/space/"+suid[0]+"/info";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("suid", suid[0]);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String updateSign(Context context, String... text)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/user/"+uid+"/update/status";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// Only the first text value is used, and later varargs are ignored; the text goes in the
		// post body, not the URL.
		mapParams.put("text", text[0]);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String findHonour(Context context, String... suid)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/user/"+uid+"/space/"+suid[0]+"/decoration";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("suid", suid[0]);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	/**
	 * Setup runs only while httpUtils is null, so the helper, base URL and uid from the first call
	 * persist for this instance.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	/**
	 * A null or empty map leaves the URL untouched; otherwise formatUrl adds each entry to the
	 * query.
	 */
	public String doGet(Context context, String url, Map<String, Object> params) throws HttpException {
		if (params != null && params.size() > 0)
			url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(context, url);
	}

	public String doPost(Context context, String url, Map<String, Object> params) throws HttpException {
		return httpUtils.httpPostForString(context, url, params, null);
	}
}
