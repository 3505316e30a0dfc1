/*
 * Class-management client that returns raw response strings. Each public method lazily initializes
 * HttpUtils, the base URL and the user id. It builds a path from positional String arguments and
 * sends it through doGet or doPost. Every HttpException is converted to HttpConnectException.
 * Callers must pass as many params as a method indexes, or an ArrayIndexOutOfBoundsException is
 * thrown before any request is made.
 */
package cn.com.belterix.classcenter.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ClassesApiImpl implements ClassesApi {

	private HttpUtils httpUtils;
	
	private String baseUrl;
	
	private String uid;

	@Override
	public String findClassesByUid(Context cxt, String uId,String version)
			throws HttpConnectException {
		initBeans(cxt);
		// The path and the "id" parameter both use the uid captured in initBeans.
		String url = baseUrl + "/teacher/" + uid +"/classes";
		Map<String,Object> mapParams = new HashMap<String,Object>();

		mapParams.put("id", uid);
		// version is sent only when it is non-empty.
		if (!StringUtils.isEmpty(version)) {
			mapParams.put("version", version);
		}
		try {
			return doGet(cxt, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String getJoinClassString(Context cxt, String... params)
			throws HttpConnectException {
		
		initBeans(cxt);
		// params[0] and params[1] become consecutive path segments, so at least two are required.
		String url = baseUrl + "/"+params[0]+"/"+params[1]+"/class/list";
		try {
			return doGet(cxt, url, null);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}
	
	
	@Override
	public String getJoinGradeString(Context cxt, String... params)
			throws HttpConnectException {
		initBeans(cxt);
		String url = baseUrl + "/"+params[0]+"/"+params[1]+"/grade/list";
		try {
			return doGet(cxt, url, null);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}
	
	@Override
	public String getJoinLevelString(Context cxt, String... params)
			throws HttpConnectException {
		
		initBeans(cxt);
		// Only params[0] is used, as a single path segment.
		String url = baseUrl + "/"+params[0]+"/level/list";
		try {
			return doGet(cxt, url, null);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String JoinClassByCode(Context cxt, String... params)
			throws HttpConnectException {
		
		initBeans(cxt);
		// params[0] is appended as the last path segment.
		String url = baseUrl +"/"+uid+"/json/join/classcode/"+params[0];
		try {
			return doGet(cxt, url, null);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String JoinClassById(Context cxt, String... params)
			throws HttpConnectException {
		initBeans(cxt);
		String url = baseUrl +"/"+uid+"/json/join/classid/"+params[0];
		Map<String,Object> mapParams = null;
		// A non-null params[1] only adds cover=1; its own value is never sent. The array needs at
		// least two entries even when the second is null.
		if (params[1]!=null) {
			mapParams = new HashMap<String, Object>();
			mapParams.put("cover", 1);
		}
		try {
			return doGet(cxt, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String createClass(Context cxt,String... params)
			throws HttpConnectException {
		initBeans(cxt);
		String url = baseUrl + "/clazz/" + uid +"/create";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// params[0], params[1] and params[2] map to levelId, rxnd and name in the POST body.
		mapParams.put("levelId", params[0]);
		mapParams.put("rxnd", params[1]);
		mapParams.put("name", params[2]);
		
		try {
			return doPost(cxt, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String getClassLevel(Context cxt, String... params)
			throws HttpConnectException {
		initBeans(cxt);
		String url = baseUrl + "/clazz/" + uid +"/level";
		try {
			return doGet(cxt, url, null);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String getClassNameByCode(Context cxt, String... params)
			throws HttpConnectException {
		initBeans(cxt);
		// params[1] is sent twice, as a path segment and as the classCode query value. Only the
		// message is kept when wrapping, not the original exception.
		String url = baseUrl + "/" + params[0] + "/classcode/"+ params[1]+"/info";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("classCode", params[1]);
		try {
			return doGet(cxt, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}
	
	@Override
	public String getClassNamesByCode(Context cxt, String... params)
			throws HttpConnectException {
		initBeans(cxt);
		// params[1] appears both in the path and as the phonenumber query value.
		String url = baseUrl + "/" + params[0] + "/class/"+ params[1]+"/info";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("phonenumber", params[1]);
		try {
			return doGet(cxt, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}
	
	/**
	 * Runs once per instance, when httpUtils is still null. baseUrl and uid are fixed from then
	 * on.
	 */
	private void initBeans(Context context){
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	/**
	 * A null or empty map leaves the URL unchanged. Otherwise formatUrl appends the parameters,
	 * and the result is sent as a GET.
	 */
	public String doGet(Context context,String url,Map<String, Object> params) throws HttpException{
		String requestUrl;
		if(null != params && params.size() > 0)
			requestUrl = HttpUtils.formatUrl(url, params);
		else
			requestUrl = url;
		return httpUtils.httpGetForString(context, requestUrl);
	}
	
	/**
	 * Passes null as the fourth argument, as the POST calls in ActivenessApiImpl also do.
	 */
	public String doPost(Context context,String url,Map<String, Object> params) throws HttpException{
		return httpUtils.httpPostForString(context, url, params, null);
	}

}
