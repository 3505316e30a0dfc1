/*
 * Sends the sign-up flow's requests: mobile and username checks, account registration by role,
 * school search and joining, and phone captcha requests, returning each raw response body. Every
 * method first runs initBeans to cache the HTTP helper, base URL and current user id, then builds
 * a URL and parameter map from its arguments. validateMobile, validateUsername and registerAccout
 * call the helper's three-argument post directly, while the rest go through doGet or doPost. Most
 * methods rethrow only the HttpException message inside AlbumConnectException; validateUsername
 * wraps the exception itself.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterApiImpl implements RegisterApi{

	private HttpUtils	httpUtils;
	private String baseUrl;
	private String uid;
	@Override
	public String validateMobile(Context context, String... phoneNumber)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/registerValidate";
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("mobile", phoneNumber[0]);
		// The captcha is optional: it is added only when a second value is present and non-null,
		// so a call with just the number checks the mobile alone.
		if(phoneNumber.length > 1 && phoneNumber[1]!=null)params.put("captcha",phoneNumber[1]);
		try {
			// Calls the helper's three-argument post rather than doPost, which passes an explicit
			// null file map.
			return httpUtils.httpPostForString(context, url, params);
		} catch (HttpException e) {
			// Only the message is kept, so the original exception is not attached as the cause.
			throw new AlbumConnectException(e.getMessage());
		}
	}

	@Override
	public String validateUsername(Context context, String... username)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/registerValidate";
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("username", username[0]);
		try {
			return httpUtils.httpPostForString(context, url, params);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String registerAccout(Context context,boolean register, String... params)
			throws AlbumConnectException {
		initBeans(context);
		// params[0] is the role and becomes the last path segment; for example, role teacher posts
		// to baseUrl plus /register/teacher.
		String url = baseUrl+"/register/"+params[0];
		Map<String,Object> _params = new HashMap<String, Object>();
		
		// Non-student roles need four or five values (mobile, password, captcha, optional inviteCode); empty
		// captcha or invite code are omitted. Students need only username and password.
		if(!"student".equals(params[0])){
			_params.put("mobile", params[1]);
			_params.put("password", params[2]);
		// params[3] is read with no length check, so a non-student call needs at least four values
		// counting the role; only params[4] is guarded by the length test.
		if(!TextUtils.isEmpty(params[3]))_params.put("captcha",params[3]);
		if(params.length > 4 && !TextUtils.isEmpty(params[4]))_params.put("inviteCode",params[4]);
		}else{
			// Students send a username in place of the mobile, with no captcha or invite code.
			_params.put("username", params[1]);
			_params.put("password", params[2]);
			
		}
		
		try {
			return httpUtils.httpPostForString(context, url, _params);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}

	@Override
	public String searchSchool(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/school/search";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("query", params[0]);
		mapParams.put("pageNum", params[1]);
		// Query, page number and limit must all be present; fewer than three values throws before
		// any request.
		mapParams.put("limit", params[2]);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}

	@Override
	public String joinSchoolById(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		// The school id is a path segment, and doGet gets a null map, so nothing is appended as a
		// query.
		String url = baseUrl + "/" + uid +"/join/school/"+params[0];
		try {
			return doGet(context, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	@Override
	public String getPhoneCaptcha(Context context, String phoneNumber)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/register/phone/"+phoneNumber+"/captcha";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		// The number appears in both the path and the phonenumber query parameter that doGet
		// appends.
		mapParams.put("phonenumber", phoneNumber);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	/**
	 * Caches the helper, base URL and uid on the first call only; in this class only
	 * joinSchoolById uses uid.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	public String doPost(Context context, String url, Map<String, Object> params) throws HttpException {
		return httpUtils.httpPostForString(context, url, params, null);
	}

	public String doGet(Context context, String url, Map<String, Object> params) throws HttpException {
		if (params != null && params.size() > 0)
			url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(context, url);
	}
	
	
}
