/*
 * Implements the account calls as HTTP requests to the host of the injected HttpUtils plus
 * services/lexin. Every public method first calls initBeans, which fills the three fields once and
 * reuses them for the life of the instance. All methods except login follow one pattern: build a
 * parameter map, POST it, and parse the body with Gson only when it looks like JSON, otherwise
 * return a freshly constructed result object. Those methods wrap any exception in
 * HttpConnectException. Login instead puts encrypted credentials in a GET URL, parses a
 * ContactDTO, saves it and records a role mismatch in Constants.isMatching.
 */
package cn.com.belterix.account.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.account.Account;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.pushnotification.PushUtils;
import cn.com.belterix.clover.utils.CustomPrivateKeyCipher;
import cn.com.belterix.contact.bean.ContactDTO;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AccountApiImpl implements AccountApi {
	
	/**
	 * Set lazily by initBeans; a null value is the signal that the base URL and user id below are
	 * not yet filled either.
	 */
	private HttpUtils httpUtils;
	private String    baseUrl;
	/**
	 * Id of the host account, read at the first call on this instance and reused afterwards in the
	 * user-specific paths.
	 */
	private String    uid;
	
	/**
	 * The httpUtils null check gates all three assignments, so they are always filled together and
	 * only once; the host string is joined directly to services/lexin with no separator added.
	 */
	private void initBeans(){
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl   = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	@Override
	public Result updatePassword(String oldPsw, String newPsw) throws HttpConnectException {
		initBeans();
		Result result = new Result();
		// The path embeds the cached user id, while the body carries the old and new password
		// under oldPwd and newPwd.
		String url = baseUrl + "/user/"+uid+"/update/password";
		Map<String,Object> postParams = new HashMap<String,Object>();
		postParams.put("oldPwd", oldPsw);
		postParams.put("newPwd", newPsw);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, postParams);
			// When the body is not recognised as JSON, the Result constructed above is returned
			// unchanged instead of an exception being raised.
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public Result requestCaptcha(String flag, String userId, String mobile) throws HttpConnectException {
		initBeans();
		Result result = new Result();
		String url = "";
		Map<String,Object> postParams = new HashMap<String,Object>();
		// The flag selects the endpoint. The my-account view asks for a mobile-change captcha and
		// adds the shielding marker, and any other flag, null included, asks for a password
		// captcha.
		if("myaccount_view_flag".equals(flag)){
			url = baseUrl + "/user/update/mobile/captcha";
			postParams.put("shielding", "shielding");
		}else{
			url = baseUrl + "/user/password/captcha";
		}
		// Values that StringUtils.isEmpty reports as empty are left out of the body rather than
		// sent blank.
		if(!StringUtils.isEmpty(mobile)){
			postParams.put("mobile", mobile);
		}
		if(!StringUtils.isEmpty(userId)){
			postParams.put("userId", userId);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, postParams);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public Result updateMobile(String mobile, String captcha,String shielding) throws HttpConnectException {
		initBeans();
		Result result = new Result();
		String url = baseUrl + "/user/"+uid+"/update/mobile";
		Map<String,Object> postParams = new HashMap<String,Object>();
		if(!StringUtils.isEmpty(mobile)){
			postParams.put("mobile", mobile);
		}
		if(!StringUtils.isEmpty(captcha)){
			postParams.put("captcha", captcha);
		}
		// Unlike mobile and captcha, shielding is put into the map unconditionally, so a null
		// value is still placed there.
		postParams.put("shielding", shielding);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, postParams);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public Result retrievePasswordBySms(String userId, String mobile, String captcha) throws HttpConnectException {
		initBeans();
		Result result = new Result();
		// Unlike the update calls, this path carries no cached user id; the account is named only
		// through the optional userId field.
		String url = baseUrl + "/user/password/mobile";
		Map<String,Object> postParams = new HashMap<String,Object>();
		if(!StringUtils.isEmpty(mobile)){
			postParams.put("mobile", mobile);
		}
		if(!StringUtils.isEmpty(captcha)){
			postParams.put("captcha", captcha);
		}
		if(!StringUtils.isEmpty(userId)){
			postParams.put("userId", userId);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, postParams);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public Result retrievePasswordByMail(String userId, String email) throws HttpConnectException {
		initBeans();
		Result result = new Result();
		String url = baseUrl + "/user/password/email";
		Map<String,Object> postParams = new HashMap<String,Object>();
		if(!StringUtils.isEmpty(email)){
			postParams.put("email", email);
		}
		if(!StringUtils.isEmpty(userId)){
			postParams.put("userId", userId);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, postParams);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public Result updateEmail(String email) throws HttpConnectException {
		initBeans();
		Result result = new Result();
		String url = baseUrl + "/user/"+uid+"/update/email";
		Map<String,Object> postParams = new HashMap<String,Object>();
		if(!StringUtils.isEmpty(email)){
			postParams.put("email", email);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, postParams);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public PasscodeRetrieve getRetrieveInfo(String account, String role) throws HttpConnectException {
		initBeans();
		PasscodeRetrieve result = new PasscodeRetrieve();
		// The reply is parsed into PasscodeRetrieve rather than Result. The interface calls the
		// first parameter username, but here it is sent under the key account.
		String url = baseUrl + "/user/password";
		Map<String,Object> postParams = new HashMap<String,Object>();
		if(!StringUtils.isEmpty(account)){
			postParams.put("account", account);
		}
		if(!StringUtils.isEmpty(role)){
			postParams.put("role", role);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, postParams);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<PasscodeRetrieve>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public Result logoutPush(String uid) throws HttpConnectException {
		initBeans();
		Result result = new Result();
		// The uid parameter shadows the field, so the caller's id goes into the path instead of
		// the one cached by initBeans; the POST body is empty.
		String url = baseUrl + "/logout/"+uid;
		Map<String,Object> postParams = new HashMap<String,Object>();
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, postParams);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	//登陆
	@Override
	public Account login(String username, String password, Context context) throws ContactLoginException{
        // initBeans is needed here only so that httpUtils exists, because the login URL below is
        // rebuilt from the host instead of using baseUrl.
        initBeans();
        LogUtils.e("1:loginTime:start"+new Date().getTime());
        String jsonString = null;
        Gson gson=new Gson();
		try {
			// Credentials travel as a path segment: getPrivateCipherAuthKey serialises the
			// username and password to JSON and encrypts them before they are appended.
			String url = httpUtils.getHost() + "services/lexin"+"/login/"+getPrivateCipherAuthKey(gson, username, password);
			Map<String,Object> mapParams = new HashMap<String,Object>();
			
			// Both flags are always sent as the string true. Role, from and deviceToken are added
			// only in the cases checked below, and formatUrl then moves everything into the query
			// string.
			mapParams.put("noSchoolLogin", "true");
			mapParams.put("noVerifyLogin", "true");
			
			if(Constants.DEVICE_APP_ROLE!=AppType.NORM){
				mapParams.put("role", Constants.DEVICE_APP_ROLE.toString());
			}

			if(Constants.SCHOOL_TYPE == CustomVersion.DAXING){
				mapParams.put("from", "daxing");
			}
			
			// The device token is attached only when a push registration id exists; the token
			// itself is not checked for emptiness.
			if(!StringUtils.isEmpty(PushUtils.getRegId())){
				String deviceToken=PushUtils.getDeviceToken();
				mapParams.put("deviceToken", deviceToken);
			}
			url = HttpUtils.formatUrl(url, mapParams);
			jsonString = httpUtils.httpGetForString(context, url);
		    LogUtils.e("1:login:end:"+new Date().getTime());
		} catch (HttpException e1) {
			throw new ContactLoginException(context, R.string.ex_login_failed_server_not_response);
		}catch(Exception e2){
		    throw new ContactLoginException(context, R.string.ex_login_failed_username_or_password_invalide);
		}
		// The role is assumed to match until the check below says otherwise. The flag is set even
		// when the method later throws or returns null.
		Constants.isMatching = true;
		// An empty body skips parsing entirely, and the method then returns null instead of
		// throwing.
		boolean empty = StringUtils.isEmpty(jsonString);
		try {
		    if (!empty) {
		    	ContactDTO dto=gson.fromJson(jsonString, ContactDTO.class);
		        // A reply without a user id counts as a failed login. The server's message is used
		        // when present, otherwise the generic invalid-credentials text.
		        if(TextUtils.isEmpty(dto.getUserId())) {
		        	if(StringUtils.isEmpty(dto.getMessage())){
		        		throw new ContactLoginException(context, R.string.ex_login_failed_username_or_password_invalide);
		        	}else{
		        		throw new ContactLoginException(dto.getMessage());
		        	}
		        	
		        }else {
		        	// Login details are persisted before the Account is built, so they stay saved
		        	// even when the role check below clears isMatching.
		        	AppContext.getInstance().getSettingManager().saveLoginInfos(dto);
		        	if(StringUtils.isEmpty(dto.getUserId())){
		        		throw new ContactLoginException(context, R.string.ex_login_failed_username_or_password_invalide);
		        	}
		        	Account contact_new = dto.toAccount();
		            // A NORM build flags a mismatch when a parent logs in, and any other build
		            // flags one when a non-parent logs in. Example: role teacher on a NORM build
		            // leaves isMatching true, while role parent on that build sets it false.
		            if(Constants.DEVICE_APP_ROLE==AppType.NORM) { 
		        		if(dto.getRole().equals("parent")){
		        			Constants.isMatching  = false;
		        		}
		        	}else{//家长或老师登录
		        		if(!dto.getRole().equals("parent")){
		        			Constants.isMatching  = false;
		        		}     
		        	}
		            return contact_new;
		        }
		    }

		} catch (com.google.gson.JsonSyntaxException e) {
		    throw new ContactLoginException(context, R.string.ex_login_failed_username_or_password_invalide);
		}
		return null;
	}
	/**
	 * 获取用户登录验证信息
	 * @return
	 */
	private String getPrivateCipherAuthKey(Gson gson, String account, String password){
		// Puts the two credentials into a map, serialises it with the caller's Gson as a JSON
		// object keyed username and password, and returns the CustomPrivateKeyCipher encryption of
		// that text.
		Map<String, String> authKeyMap = new HashMap<String, String>();
		authKeyMap.put("username", account);
		authKeyMap.put("password", password);
		String authKey = gson.toJson(authKeyMap);
		
		return new CustomPrivateKeyCipher().encrypt(authKey);
	}

	
}
