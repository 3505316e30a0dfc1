/*
 * Sends the class requests over HTTP under the services/lexin base path and returns response
 * bodies unparsed. Every public request method first calls initBeans, which on first use caches
 * the httpUtils bean, the base URL and the host's id in fields; later calls reuse them, so the id
 * reflects the host at that first call. Requests go through doGet, which applies parameters via
 * formatUrl only when some exist, or through doPost. Any HttpException is rethrown as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ClassesApiImpl implements ClassesApi{

	/**
	 * Null until initBeans runs, and also the value initBeans checks, so baseUrl and uid are set
	 * together with it.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	public ClassesApiImpl() {}
	
	@Override
	public String findClassesByUid(Context context, String uId, String version) throws AlbumConnectException {
		// The uId argument is not read; both the path and the id parameter use the cached uid
		// field.
		initBeans(context);
		String url = baseUrl+"/teacher/"+uid+"/classes";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("id", uid);
		if(!StringUtils.isEmpty(version)){
			mapParams.put("version", version);
		}
		String result = null;
		try {
			result = doGet(context, url, mapParams);
		} catch (HttpException e) {
			// Only this method prints the stack trace before wrapping; the others wrap without
			// logging.
			e.printStackTrace();
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public String getJoinClassString(Context context, String... param) throws AlbumConnectException {
		initBeans(context);
		// param[0] and param[1] become the first two path segments, so at least two values are
		// required.
		String url = baseUrl+"/"+param[0]+"/"+param[1]+"/class/list";
		String result = null;
		try {
			result = doGet(context, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
	@Override
	public String getJoinGradeString(Context context, String... param) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/"+param[0]+"/"+param[1]+"/grade/list";
		String result = null;
		try {
			result = doGet(context, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
	@Override
	public String getJoinLevelString(Context context, String... param) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/"+param[0]+"/level/list";
		String result = null;
		try {
			result = doGet(context, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
	
	@Override
	public String JoinClassByCode(Context context, String... param) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/"+uid+"/json/join/classcode/"+param[0];
		String result = null;
		try {
			result = doGet(context, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
	@Override
	public String JoinClassById(Context context, String... param) throws AlbumConnectException {
		initBeans(context);
		// param[0] is the class id; param[1] must exist even when null, because it is indexed
		// directly, and any non-null value adds cover=1 to the query.
		String url = baseUrl+"/"+uid+"/json/join/classid/"+param[0];
		Map<String, Object> mapParams = null;
		if(param[1]!=null){
			mapParams = new HashMap<String, Object>();
			mapParams.put("cover", 1);
		
		}
		String result = null;
		try {
			result = doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public String createClass(Context context, String... param) throws AlbumConnectException {
		initBeans(context);
		// Form values are positional: param[0] levelId, param[1] rxnd, param[2] name; fewer than
		// three values throws ArrayIndexOutOfBoundsException.
		String url = baseUrl+"/clazz/"+uid+"/create";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("levelId", param[0]);
		mapParams.put("rxnd", param[1]);
		mapParams.put("name", param[2]);
		
		String result = null;
		try {
			result = doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
	@Override
	public String getClassLevel(Context context, String... param) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/clazz/"+uid+"/level";

		String result = null;
		try {
			result = doGet(context, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
	
	@Override
	public String getClassNamesByCode(Context context, String... param) throws AlbumConnectException {
		initBeans(context);
		// param[1] appears both in the path and as the phonenumber parameter.
		String url = baseUrl+"/"+param[0]+"/class/"+param[1]+"/info";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("phonenumber", param[1]);
		
		String result = null;
		try {
			result = doGet(context, url, mapParams);
		} catch (HttpException e) {
			// Only the message is kept here and in getClassNameByCode, so the HttpException is not
			// attached as the cause as it is in the other methods.
			throw new AlbumConnectException(e.getMessage());
		}
		return result;
	}
	
	@Override
	public String getClassNameByCode(Context context, String... param)  throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/"+param[0]+"/classcode/"+param[1]+"/info";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// param[1] serves as both the path segment and classCode.
		mapParams.put("classCode", param[1]);
		
		String result = null;
		try {
			result = doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
		return result;
	}
	
	/**
	 * One-time lazy setup keyed on httpUtils being null; the Context argument is not used.
	 */
	private void initBeans(Context context){
		if(httpUtils==null){
			httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	public String doGet(Context ctx, String url,Map<String, Object> params) throws HttpException{
		// An empty map is treated like null and leaves the URL unchanged.
		if(params!=null&&params.size()>0){
			url = httpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(ctx,url);
	}
	
	public String doPost(Context ctx, String url,Map<String, Object> params) throws HttpException{
		return httpUtils.httpPostForString(ctx, url, params, null);
	}
	
}
