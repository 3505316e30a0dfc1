/*
 * Client for the class-activeness endpoints. Each method first lazily fetches the HttpUtils bean,
 * the base path and the current user id. It then builds a URL and a parameter map, sends a POST or
 * GET, and parses the JSON reply with Gson into a result object. Any exception, including a parse
 * or number-format error, is rethrown wrapped in HttpConnectException.
 */
package cn.com.belterix.classcenter.api;

import android.content.Context;

import cn.com.belterix.classcenter.active.ActivenessClassItem;
import cn.com.belterix.classcenter.active.ActivenessMyClassesResult;
import cn.com.belterix.classcenter.active.ActivenessPowerResult;
import cn.com.belterix.classcenter.active.ActivenessRankResult;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivenessApiImpl implements ActivenessApi {

	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	
	/**
	 * A null httpUtils marks the instance as uninitialized, so this runs once per instance.
	 * baseUrl and uid keep the values read at that moment.
	 */
	private void initBeans(Context cxt){
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	@Override
	public ActivenessMyClassesResult getMyClassActvnsInfo() throws HttpConnectException {
		initBeans(AppContext.getInstance());
		
		// This empty result is returned when StringUtils.isJson rejects the response body.
		ActivenessMyClassesResult result = new ActivenessMyClassesResult();
		String url = baseUrl + "/cs/week/class/support";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", uid);
		params.put("schoolId", AppContext.getInstance().getHost().getSchoolId());
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(),url,params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<ActivenessMyClassesResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public ActivenessClassItem powerClassActvns(String classId) throws HttpConnectException {
		initBeans(AppContext.getInstance());
		
		ActivenessClassItem result = new ActivenessClassItem();
		String schId = AppContext.getInstance().getHost().getSchoolId();
		// The class id goes both into the path and into the posted parameters.
		String url = httpUtils.getHost() + "services/lexin" + "/cs/"+classId+"/support";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("classId", classId);
		params.put("uid", uid);
		params.put("schoolId", schId);
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(),url,params,null);
			Gson gson = new Gson();
			result = gson.fromJson(jsonString, new TypeToken<ActivenessClassItem>(){}.getType());
			// On success the percent value is copied through setPrecent, and classId is parsed
			// from the string argument. A non-numeric id throws here and is wrapped like any other
			// failure.
			if(result.getSuccess()){
				if(result.getPercent() != null){
					result.setPrecent(result.getPercent());
				}
				result.setClassId(Long.parseLong(classId));
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public ActivenessPowerResult getClassPowerDetail(long classId, long dateTime) throws HttpConnectException {
		initBeans(AppContext.getInstance());
		
		ActivenessPowerResult result = new ActivenessPowerResult();
		// dateTime is in epoch seconds. The week-detail screen passes weekdayslong values.
		String url = httpUtils.getHost() + "services/lexin" + "/cs/"+classId+"/date/support/detail";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("classId", classId);
		params.put("date", dateTime);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(),url,params,null);
			Gson gson = new Gson();
			// There is no isJson check here. Gson returns null for an empty body, and the caller
			// tests for null.
			result = gson.fromJson(jsonString, new TypeToken<ActivenessPowerResult>(){}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}
	
	@Override
	public ActivenessRankResult getActvnsRank(Integer page, Integer limit)
			throws HttpConnectException {
		initBeans(AppContext.getInstance());
		
		ActivenessRankResult result = new ActivenessRankResult();
		String schId = AppContext.getInstance().getHost().getSchoolId();
		String url = httpUtils.getHost() + "services/lexin"+"/cs/"+schId+"/last/week/roll";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("schoolId", schId);
		params.put("page", page);
		params.put("limit", limit);
		try {
			// This one is a GET, so formatUrl appends page, limit and schoolId to the URL.
			// schoolId is also already in the path.
			url = HttpUtils.formatUrl(url, params);
			String resultStr = httpUtils.httpGetForString(AppContext.getInstance(), url);
			Gson gson = new Gson();
			result = gson.fromJson(resultStr, new TypeToken<ActivenessRankResult>(){}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}
}
