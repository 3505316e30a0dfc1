/*
 * Static helpers fetch class activity-level data from the server and return it as parsed result
 * objects. Each method first calls initHttpUtil to fill the shared HttpUtils. It then builds a URL
 * from that host plus a fixed path, sends the parameters and parses the JSON reply with Gson. User
 * and school ids come from the host user held by AppContext. Any failure is rethrown as
 * AlbumConnectException. The rank query uses GET and the others use POST.
 */
package cn.com.belterix.clover.net.impl;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessMyClassesResult;
import cn.com.belterix.clover.entity.ActivenessPowerResult;
import cn.com.belterix.clover.entity.ActivenessRankResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 积极性网络访问通用类
 */
public class ActivenessNetCommUtil {
	/**
	 * Shared by every method and set once by initHttpUtil, which each request method calls before
	 * touching it.
	 */
	static private HttpUtils httpUtils = null;
	static final String NOAH = "NOAH";
	
	static public void initHttpUtil(Context context){
		// Only the first call looks up the bean; later calls keep the cached instance.
		if(httpUtils == null){
			httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");	
		}
	}
	
	/**
	 *获取我所有班级，积极性信息url：services/lexin/cs/week/class/support
	 *参数：uid，schoolId
	 */
	static public ActivenessMyClassesResult getMyClassActvnsInfo(Context context)
	  throws AlbumConnectException{
		initHttpUtil(context);
		// This placeholder is replaced by the parsed reply. On failure the method throws instead,
		// so it is never returned empty.
		ActivenessMyClassesResult result = new ActivenessMyClassesResult();
		String uid = AppContext.getInstance().getHost().getId();
		String schId = AppContext.getInstance().getHost().getSchoolId();
		// The host is joined by plain concatenation, so it must end with a slash for the path to
		// form a valid URL.
		String url = httpUtils.getHost() + "services/lexin/cs/week/class/support";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("schoolId", schId);
		System.out.println("uid :"+uid);
		System.out.println("schoolId :"+schId);
		System.out.println("URL: + "+url);
		try{
			// Exceptions from the request or from Gson parsing, such as malformed JSON, are caught
			// below and wrapped in AlbumConnectException.
			String jsonString = httpUtils.httpPostForString(context, url, params, null);
			System.out.println(NOAH+jsonString);
			Gson gson = new Gson();
			result = gson.fromJson(jsonString, new TypeToken<ActivenessMyClassesResult>(){}.getType());
			return result;
		}catch(Exception e){
			throw new AlbumConnectException(e);
		}
	}
	/**
	 *获取班级活跃信息url：services/lexin/cs/{classId}/support
	 *参数：classId uid schoolId
	 */
	static public ActivenessClassItem  powerClassActvns(Context context, String classId) 
	  throws AlbumConnectException{		
		initHttpUtil(context);
		ActivenessClassItem result = new ActivenessClassItem();
		String uid = AppContext.getInstance().getHost().getId();
		String schId = AppContext.getInstance().getHost().getSchoolId();
		// classId goes both into the path and into the POST parameters. For example, classId "12"
		// gives host + "services/lexin/cs/12/support".
		String url = httpUtils.getHost() + "services/lexin/cs/" + classId + "/support";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		params.put("uid", uid);
		params.put("schoolId", schId);
		try{
			String jsonString = httpUtils.httpPostForString(context, url, params, null);
			System.out.println(NOAH+"powerClassActvns: "+jsonString);
			Gson gson = new Gson();
			result = gson.fromJson(jsonString, new TypeToken<ActivenessClassItem>(){}.getType());
			// Only a successful reply is adjusted. If Gson yields null, this call throws, and the
			// catch wraps that as AlbumConnectException.
			if(result.getSuccess()){
				if(result.getPercent()!=null){
					// Copies the value from getPercent into the precent field through setPrecent.
					result.setPrecent(result.getPercent());
				}
				// A non-numeric classId makes parseLong throw NumberFormatException, which is also
				// wrapped. By then the request has already been sent.
				result.setClassId(Long.parseLong(classId));
			}
			return result;
		}catch(Exception e){
			throw new AlbumConnectException(e);
		}
	}
	/**
	 *获取积极性详情
	 *参数：classId date
	 */
	static public ActivenessPowerResult getClassPowerDetail(Context context, long classId,long date) 
	  throws AlbumConnectException{
		initHttpUtil(context);
		ActivenessPowerResult result = new ActivenessPowerResult();
		// Both longs are sent as numbers. classId also forms part of the path, for example
		// "services/lexin/cs/7/date/support/detail".
		String url = httpUtils.getHost() + "services/lexin/cs/" + classId + "/date/support/detail";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		params.put("date", date);
		try{
			String jsonString = httpUtils.httpPostForString(context, url, params, null);
			System.out.println(NOAH+jsonString);
			Gson gson = new Gson();
			result = gson.fromJson(jsonString, new TypeToken<ActivenessPowerResult>(){}.getType());
			return result;
		}catch(Exception e){
			throw new AlbumConnectException(e);
		}
	}
	
	/**
	 *获取积极性排行
	 *参数：schoolId page limit
	 */
	static public ActivenessRankResult getActvnsRank(Context context,Integer page, Integer limit) 
		throws AlbumConnectException{
		// Unlike the other methods, initHttpUtil and the host lookup run inside the try, so
		// failures there are wrapped as well.
		ActivenessRankResult result = new ActivenessRankResult();
		try{
			initHttpUtil(context);
			String schId = AppContext.getInstance().getHost().getSchoolId();
			String url = httpUtils.getHost() + "services/lexin/cs/"+schId+"/last/week/roll";			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("schoolId", schId);
			params.put("page", page);
			params.put("limit", limit);
			// This endpoint is fetched by GET, so the parameters are handed to formatUrl to build
			// the final URL instead of going into a POST body.
			url = httpUtils.formatUrl(url, params);
			String resultStr = httpUtils.httpGetForString(context, url);
			System.out.println(NOAH+resultStr);
			Gson gson = new Gson();
			result = gson.fromJson(resultStr, new TypeToken<ActivenessRankResult>(){}.getType());
			return result;
		}catch(Exception e){
			throw new AlbumConnectException(e);
		}
	}
}
