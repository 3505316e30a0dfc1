/*
 * Manages the current user's role bindings and parent links: listing bindings, binding a role,
 * changing a relation, sending a parent captcha, registering a parent and listing bound parents.
 * Each method caches the HTTP helper, base URL and user id through initBeans, then sends a GET or
 * POST. Methods without a Context argument use the application instance as the context.
 * HttpException reaches the caller unwrapped.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class RoleApiImpl implements RoleApi{


	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	@Override
	public String userBindList(Context context) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/user/"+uid+"/bind/list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		return doGet(context,url,params);
	}

	@Override
	public String userBindRole(Context context, String role,long schoolId, String code,
			int relation)throws HttpException {
		initBeans(context);
		// The role is both the last path segment and a query value.
		String url = baseUrl + "/user/"+uid+"/bind/"+role;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("role", role);
		if("teacher".equals(role)){//老师 并且只传了 schoolId=学校id 姓名
			params.put("schoolId", schoolId);
			// For teachers, code is URL-encoded and sent as the name, and relation is not sent.
			params.put("name", StringUtils.encodeURL(code));
		}else{
			// Other roles send the encoded code along with the relation, and schoolId is not sent.
			params.put("code", StringUtils.encodeURL(code));
			params.put("relation", relation);
		}
		return doGet(context, url, params);
	}

	@Override
	public String boundRelation(Context context, int relation)
			throws HttpException {
		initBeans(context);
		// The relation change is posted in the body, and the uid appears in both the path and the
		// body.
		String url = baseUrl + "/user/"+uid+"/update/";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("relation", relation);
		return doPost(context, url, params);
	}
	private void initBeans(Context context) {
		if(httpUtils == null){
			httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	public String doGet(Context context,String url, Map<String, Object> params) throws HttpException {
		if (params != null && params.size() > 0)
			url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(context, url);
	}

	public String doPost(Context context, String url, Map<String, Object> params) throws HttpException {
		return httpUtils.httpPostForString(context, url, params, null);
	}
	@Override
	public String bindParentSendPhoneCaptcha(int relation, String mobile)
			throws HttpException {
		// The application instance serves as the Context here, since this interface method takes
		// none.
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/register/parent/"+uid+"/"+relation+"/"+mobile+"/captcha";
		return doGet(AppContext.getInstance(), url, null);
	}
	@Override
	public String childBindParent(int relation, String mobile,
			String captcha,String childName) throws HttpException {
		initBeans(AppContext.getInstance());
		String url = null;
		String result = null;
		Map<String, Object> params = null;
		if(TextUtils.isEmpty(childName)){// 没有孩子呢称时走普通注册, 否则带呢称提交
			url = baseUrl + "/register/parent/"+uid+"/"+relation+"/"+mobile+"/"+captcha+"/regist";
			// params is still null on this branch, so doGet sends the path-only URL with no query.
			result = doGet(AppContext.getInstance(), url, params);
		}else{
			url = baseUrl + "/register/parent/"+uid+"/"+relation+"/"+mobile+"/"+captcha+"/regist/withName";
			params = new HashMap<String, Object>();
			// The current user's id is sent as childId, alongside the values already carried in
			// the path.
			params.put("childId", uid);
			params.put("relation", relation);
			params.put("captcha", captcha);
			params.put("childName", childName);
			params.put("mobile", mobile);
			result = doPost(AppContext.getInstance(), url, params);
		}
		return result;
	}
	@Override
	public String loadParentInfos() throws HttpException {
		initBeans(AppContext.getInstance());
		// This path uses the short /u/ prefix, and no query parameters are added.
		String url = baseUrl + "/u/"+uid+"/parents";
		return doGet(AppContext.getInstance(), url, null);
	}
}
