/*
 * Sends registration-flow requests (validation, account creation, school search and join, phone
 * captcha) and returns each raw response body as a string without parsing it. Every public method
 * first calls initBeans, which on first use caches the HTTP helper, a base URL made of the host
 * plus services/lexin, and the host user id. Arguments arrive as varargs whose positions carry
 * meaning, so callers must pass them in the order each method reads. HttpException is rethrown as
 * HttpConnectException, in most methods carrying only its message.
 */
package cn.com.belterix.account.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterApiImpl implements RegisterApi{

	private HttpUtils httpUtils;
	private String    baseUrl;
	private String uid;
	
	/**
	 * The context argument is not used. The user id is read once, so joinSchoolById uses whichever
	 * id the host had at the first call.
	 */
	private void initBeans(Context context){
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl   = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	@Override
	public String validateMobile(Context context, String... params) throws HttpConnectException {
		initBeans(context);
		String url = baseUrl + "/registerValidate";
		Map<String,Object> mapParams = new HashMap<String,Object>();
		// params[0] is required. The captcha is sent only when a second, non-null value is given:
		// one argument validates the number alone, and two arguments also submit the captcha.
		mapParams.put("mobile", params[0]);
		if(params.length >1 && params[1] != null){
			mapParams.put("captcha", params[1]);
		}
		try {
			return httpUtils.httpPostForString(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}

	@Override
	public String validateUsername(Context context, String... params) throws HttpConnectException {
		initBeans(context);
		String url = baseUrl + "/registerValidate";
		Map<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put("username", params[0]);
		try {
			return httpUtils.httpPostForString(context, url, mapParams);
		} catch (HttpException e) {
			// Unlike its sibling methods, this one wraps the whole exception rather than only its
			// message.
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String registerAccout(Context context, boolean registParent, String... params) throws HttpConnectException {
		initBeans(context);
		// params[0] is the role and becomes the last path segment. Students send only a username
		// and password. Every other role must supply five values (role, mobile, password, captcha,
		// invite code), and the captcha and invite code are dropped when empty.
		String url = baseUrl + "/register/"+params[0];
		Map<String,Object> mapParams = new HashMap<String,Object>();
		if(!"student".equals(params[0])){
			mapParams.put("mobile", params[1]);
			mapParams.put("password", params[2]);
			if(!TextUtils.isEmpty(params[3])){
				mapParams.put("captcha", params[3]);
			}
			if(!TextUtils.isEmpty(params[4])){
				mapParams.put("inviteCode", params[4]);
			}
		}else{
			mapParams.put("username", params[1]);
			mapParams.put("password", params[2]);
		}
		try {
			return httpUtils.httpPostForString(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}

	@Override
	public String searchSchool(Context context, String... params) throws HttpConnectException {
		initBeans(context);
		String url = baseUrl+"/school/search";
		Map<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put("query", params[0]);
		mapParams.put("pageNum", params[1]);
		mapParams.put("limit", params[2]);
		try {
			// The search goes through doPost, which calls the four-argument httpPostForString with
			// a trailing null, unlike the validation calls.
			return doPost(context, url,mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}

	@Override
	public String joinSchoolById(Context context, String... params) throws HttpConnectException {
		initBeans(context);
		// The cached user id follows the base URL directly here, without the /user segment that
		// the other account paths use.
		String url = baseUrl+"/"+uid+"/join/school/"+params[0];
		try {
			return doGet(context, url, null);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}


	@Override
	public String getPhoneCaptcha(Context context, String phone) throws HttpConnectException {
		
		initBeans(context);
		// The phone number is sent twice, once in the path and again as the phonenumber query
		// parameter that doGet appends.
		String url = baseUrl + "/register/phone/"+phone+"/captcha";
		Map<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put("phonenumber", phone);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}
	

	public String doPost(Context ctx,String url,Map<String, Object> map) throws HttpException {
		return httpUtils.httpPostForString(ctx, url, map, null);
	}

	public String doGet(Context ctx,String url,Map<String, Object> map)  throws HttpException {
		// A null or empty map skips formatUrl, so the URL is requested exactly as given.
		if(map!=null&&map.size()>0){
			url=HttpUtils.formatUrl(url, map);
		}
		return httpUtils.httpGetForString(ctx, url);
	}
}
