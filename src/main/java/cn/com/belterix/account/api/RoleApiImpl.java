/*
 * Issues role-binding requests for the current user: bind a role, list bindings, update the
 * relation, send a parent captcha, register a parent and load the parent list. Each call returns
 * the raw response string. Every method runs initBeans, which caches the HTTP helper, base URL and
 * host user id on first use, and that cached id appears in every path. Methods without a Context
 * argument use the application instance instead. GET calls carry their parameters in the query
 * string through doGet, and POST calls send them as a body through doPost.
 */
package cn.com.belterix.account.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RoleApiImpl implements RoleApi {

	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	/**
	 * 用户申请绑定角色
	 * 
	 * @param attr
	 * @param schoolId
	 * @param code
	 *            教师姓名, 或其他角色的绑定码
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String userBindRole(Context context, String attr, long schoolId,String code
			,int relation) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/user/" + uid + "/bind/" + attr;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("role", attr);
		// Teachers bind with a school id and a URL-encoded name. Any other role sends its
		// URL-encoded bind code plus the relation, and the school id is then ignored.
		if("teacher".equals(attr)){
			map.put("schoolId", schoolId);
			map.put("name",
					StringUtils.encodeURL(code));
		}else{
			map.put("code",
					StringUtils.encodeURL(code));
			map.put("relation",relation);
		}
		return doGet(context, url, map);
	}

	/**
	 * 获取用户绑定的角色信息
	 * 
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String userBindList(Context context) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/user/" + uid + "/bind/list";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		return doGet(context, url, map);
	}

	@Override
	public String boundRelation(Context context, int relation) throws HttpException {
		initBeans(context);
		// The uid appears both in the path and in the POST body, next to the new relation value.
		String url = baseUrl + "/user/" + uid + "/update/";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("relation", relation);
		return doPost(context, url, map);
	}

	@Override
	public String bindParentSendPhoneCaptcha(int relation,String mobile) throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl+"/register/parent/"+uid+"/"+relation+"/"+mobile+"/captcha";
		return doGet(AppContext.getInstance(), url, null);
	}

	@Override
	public String childBindParent(int relation, String mobile, String captcha,
			String childName) throws HttpException {
		
		initBeans(AppContext.getInstance());
		String url = null;
		Map<String, Object> map = null;
		// Without a child name, the mobile and captcha travel only in the path, through a GET
		// whose null map leaves the URL unchanged. With a name, the path gains /withName and the
		// values are repeated in a POST body, with childId set to the cached user id.
		if(TextUtils.isEmpty(childName)){
			 url = baseUrl+"/register/parent/"+uid+"/"+relation+"/"+mobile+"/"+captcha+"/regist";
			return doGet(AppContext.getInstance(), url, map);
		}else{
			
			url = baseUrl+"/register/parent/"+uid+"/"+relation+"/"+mobile
					+"/"+captcha+"/regist/withName";
			map = new HashMap<String, Object>();
			map.put("childId", uid);
			map.put("relation", relation);
			map.put("captcha", captcha);
			map.put("childName", childName);
			map.put("mobile", mobile);
			return doPost(AppContext.getInstance(), url, map);
		}

	}

	@Override
	public String loadParentInfos() throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl+"/u/"+uid+"/parents";
		return doGet(AppContext.getInstance(), url, null);
	}
	public String doGet(Context ctx, String url, Map<String, Object> map)
			throws HttpException {
		// Passing a null or empty map leaves the URL untouched; the path-only calls above rely on
		// this by passing null.
		if (map != null && map.size() > 0) {
			url = HttpUtils.formatUrl(url, map);
		}
		return httpUtils.httpGetForString(ctx, url);
	}

	public String doPost(Context ctx, String url, Map<String, Object> map)
			throws HttpException {
		return httpUtils.httpPostForString(ctx, url, map, null);
	}

}
