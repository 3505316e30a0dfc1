/*
 * Lazily builds class-scoped REST URLs and issues GET requests for the score screens, returning
 * the raw response body as a string. Every public method first calls initBeans, which fills the
 * shared httpUtils, baseUrl and uid fields once. It then assembles path and query parameters and
 * hands them to doGet, which adds the query string only when there is something to add.
 */
package cn.com.belterix.schoolreport.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ScoreApiImpl implements ScoreApi {
	
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	/**
	 * The null check on httpUtils makes this run once per instance, so baseUrl and uid keep the
	 * host and user id seen on the first call.
	 */
	private void initBeans() {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy
					.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin/clazz/";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	/**
	 * Expects at least three varargs: class id (may be null, then omitted from the query), page
	 * and limit; fewer arguments throw ArrayIndexOutOfBoundsException.
	 */
	public String loadExamResults(Context context, String ...params) throws HttpException{
		initBeans();
		Map<String, Object> mapParams = new HashMap<String, Object>();
		if (params[0] != null) {
			mapParams.put("classId", params[0]);
		}
		mapParams.put("page", params[1]);
		mapParams.put("limit", params[2]);
		String url = baseUrl + uid+"/exam/list";
		return doGet(url, mapParams);
 	}
	public String loadScore(Context context, String...params) throws HttpException{
		initBeans();
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("classId", params[0]);
		mapParams.put("id", params[1]);
		if (params[2] != null) {
			mapParams.put("studentUid", params[2]);
		}
		// Class id and exam id go in both the path and the query, e.g. ("c1","e9",null) requests
		// baseUrl+uid+"/exam/c1/view/e9" with classId=c1&id=e9.
		String url = baseUrl + uid+"/exam/"+params[0]+"/view/"+params[1];
		return doGet(url, mapParams);
 	}
	public String loadClassMembers(Context context,String classId) throws HttpException{

		initBeans();
		// Unlike the exam calls, the path segment here is the class id rather than the user id.
		String url = baseUrl+classId+"/members";
		return doGet(url, null);
 	}

	private String doGet(String url, Map<String, Object> params) throws HttpException {
		// A null or empty map leaves the URL untouched, so no query string is appended.
		if (params != null && params.size() > 0) {
			url = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(url);
	}
}
