/*
 * Sends the weike HTTP calls through a shared HttpUtils bean and turns the responses into strings
 * or DTOs. Each public method first calls initBeans, which fills httpUtils, baseUrl and uid once
 * and keeps them for the life of the instance. URLs are built from baseUrl or the host plus the
 * same "services/lexin" prefix, and uid is often placed in the path. Optional filters go into a
 * map that becomes either a query string or a POST body. JSON is parsed with Gson or org.json, and
 * most parse failures are printed and turn into a null or empty result rather than an exception.
 */
package cn.com.belterix.weike.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeCommentDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeRespondCommDTO;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeikeApiImpl implements WeikeApi {
	/**
	 * Null until initBeans runs; the doGet and doPost helpers use it directly, so they need
	 * initBeans to have been called first.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	/**
	 * Id of the current host user, read once; calls made after the host changes still use the
	 * first id.
	 */
	private String uid;
	/**
	 * The null check on httpUtils makes this run once, so baseUrl and uid are set together with
	 * it.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doPost(Context context, String url, Map<String, Object> bodyParams, Map<String, File> files) throws HttpException {
		return httpUtils.httpPostForString(context, url, bodyParams, files);
	}

	public String doGet(Context context, String url, Map<String, Object> params) throws HttpException {
		// With null or empty params the URL is sent unchanged, which is why the detail calls pass
		// null.
		if (params != null && params.size() > 0) {// 判断是否需要格式化url
			url = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}

	public String doPost(Context context, String url, Map<String, Object> bodyParams) throws HttpException {
		return httpUtils.httpPostForString(context, url, bodyParams, null);
	}

	/**
	 * Returns the raw response string. An HttpException is wrapped in HttpConnectException to
	 * match the narrower throws clause.
	 */
	public String findCourseList(Context context, int page, int limit) throws HttpConnectException {
		initBeans(context);
		String url = baseUrl + "/global/micro/course/" + uid +"/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		String result = null;
		try {
			result = doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return result;
	}
	
	@Override
	public ArrayList<WeiKeDTO> loadPubWeiKe(int page, int limit, String levelId, String subjectId, String versionId, String gradeId, String searchParam, Context context) throws HttpException, TweetException {
		initBeans(context);
		HashMap<String, Object> params = new HashMap<String,Object>();
		// Null filters are left out of the body. For example, levelId "3" with the rest null gives
		// a body of just levelId, page and limit.
		if(levelId != null){
			params.put("levelId", levelId);
		}
		if(subjectId != null){
			params.put("subjectId", subjectId);
		}
		if(versionId != null){
			params.put("versionId", versionId);
		}
		if(gradeId != null){
			params.put("gradeId", gradeId);
		}
		if(searchParam != null){
			params.put("searchParam", searchParam);
		}
		params.put("page", page);
		params.put("limit", limit);
		ArrayList<WeiKeDTO> weiKeDatas = null;
		// Same path as baseUrl plus "/global/micro/resource/list/", sent as a POST body rather
		// than a query string.
		String url = httpUtils.getHost() + "services/lexin/global/micro/resource/list/";
		String result = httpUtils.httpPostForString(context, url, params,null);
		// A response that StringUtils.isJson rejects leaves the result null instead of throwing.
		if (StringUtils.isJson(result)) {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<WeiKeDTO>>(){}.getType();
			weiKeDatas= gson.fromJson(result, type);
		}
		return weiKeDatas;
	}
	
	@Override
	public ArrayList<TweetWeiKeDTO> loadTweetOfWeiKe(String courseId, int page, int limit, String subject, String grade, String level, String teacherId,
			String searchParam, Context context) throws HttpException, TweetException {
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/courseMicro/"+courseId+"/list/";
		//封装参数
		HashMap<String,Object> params = new HashMap<String,Object>();
		if(subject != null){
			params.put("subjectId", subject);
		}
		if(grade != null){
			params.put("grade", grade);
		}
		if(level != null){
			params.put("levelId", level);
		}
		if(teacherId != null){
			params.put("teacherId", teacherId);
		}
		if(searchParam != null){
			// Only the search text is URL-encoded before formatUrl builds the query; the id
			// filters are added as given.
			params.put("searchParam", StringUtils.encodeURL(searchParam));
		}
		params.put("page", page);
		params.put("limit", limit);
		url = HttpUtils.formatUrl(url, params);
		//请求网络
		String result = httpUtils.httpGetForString(context,url);
		// A null response gives null; otherwise TweetWeiKeDTO.getData parses the whole body.
		return result != null ? TweetWeiKeDTO.getData(result.toString()):null;
	}

	@Override
	public ArrayList<TweetWeiKeDTO> loadNewTweetOfWeiKe(String levelId,int page, int limit, String levelId2, String subjectId, String versionId,
			String gradeId, String schoolId, String searchParam, Context context) throws HttpException, TweetException {
		initBeans(context);
		// The first levelId is part of the path, while levelId2 below becomes the levelId query
		// filter.
		String url = httpUtils.getHost() + "services/lexin/course/micro/"+levelId+"/struct/list/";
		//封装参数
		HashMap<String,Object> params = new HashMap<String,Object>();
		// StringUtils.isEmpty is used here, so unlike loadTweetOfWeiKe, empty strings are skipped
		// as well as nulls.
		if(!StringUtils.isEmpty(levelId2)){
			params.put("levelId", levelId2);
		}
		if(!StringUtils.isEmpty(subjectId)){
			params.put("subjectId", subjectId);
		}
		if(!StringUtils.isEmpty(versionId)){
			params.put("versionId", versionId);
		}
		if(!StringUtils.isEmpty(gradeId)){
			params.put("gradeId", gradeId);
		}
		if(!StringUtils.isEmpty(schoolId)){
			params.put("schoolId", schoolId);
		}
		if(!StringUtils.isEmpty(searchParam)){
			params.put("searchParam", StringUtils.encodeURL(searchParam));
		}
		
		params.put("page", page);
		params.put("limit", limit);
		url = HttpUtils.formatUrl(url, params);
		//请求网络
		String result = httpUtils.httpGetForString(context,url);
		// Starts as an empty list, so a body with no "list" array or one that fails to parse
		// returns empty, not null.
		ArrayList<TweetWeiKeDTO> tweetWeiKes = new ArrayList<TweetWeiKeDTO>();
		try{
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.optJSONArray("list");
			if(ja != null){
				tweetWeiKes = TweetWeiKeDTO.getData(ja.toString());
			}

		}catch(JsonSyntaxException e1){
			e1.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tweetWeiKes;
	}

	@Override
	public String loadCourseWeikeExceptSelf(Context context,  String weikeId) throws HttpException {
		initBeans(null);
		String url = baseUrl + "/course/micro/" + uid +"/except/" + weikeId;
		// The application context from AppContext is used in place of the context argument, so a
		// caller may pass null.
		return doGet(AppContext.getInstance(), url, null);
	}

	@Override
	public String loadRecommendWeike(Context context,  String weikeId) throws HttpException {
		initBeans(null);
		String url = baseUrl + "/global/micro/"+ uid +"/recommed/" + weikeId + "/list";
		return doGet(AppContext.getInstance(), url, null);
	}
	
	@Override
	public ArrayList<WeiKeCommentDTO> loadCommentOfWeikeVideo(String microId, int moduleCode, Context context) throws HttpException, TweetException {
		initBeans(context);
		ArrayList<WeiKeCommentDTO> weiKeCommentDTODatas = new ArrayList<WeiKeCommentDTO>();
		String url = httpUtils.getHost() + "services/lexin/courseMicroComment/"+microId+"/list/";
		// Only moduleCode 1 adds moduleType=global_micro to the query; any other value requests
		// the bare comment list.
		if (1 == moduleCode) {
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("moduleType", "global_micro");
			url = HttpUtils.formatUrl(url, params);
		}
		String result = httpUtils.httpGetForString(context,url);
		JSONArray joa;
		try {
			// The body must be a JSON array. If it fails to parse, the list returned is the empty
			// one built above.
			joa = new JSONArray(result);
			int joaSize = joa.length();
			if (joaSize>0) {
				for (int i =0; i<joaSize; i++) {
					WeiKeCommentDTO weiKeCommentDTO = new WeiKeCommentDTO();
					JSONObject jo = joa.optJSONObject(i);
					String weiKeCommentStr = jo.toString();
					Gson gson = new Gson();
					weiKeCommentDTO = gson.fromJson(weiKeCommentStr, WeiKeCommentDTO.class);
					weiKeCommentDTODatas.add(weiKeCommentDTO);
				}
			} else {
				// An empty array gives null rather than an empty list, so callers must handle
				// both.
				weiKeCommentDTODatas = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weiKeCommentDTODatas;
	}

	@Override
	public WeiKeCommentDTO sendCommentOfWeike(String microId, String content, String role,
			String moduleCode, String rootID, Context context)
			throws HttpException, TweetException {
		initBeans(context);
		// content is placed in the URL path. The body carries role as replyId, moduleCode as
		// moduleType and rootID as msg.
		String url = httpUtils.getHost() + "services/lexin/courseMicro/"+microId+"/"+content+"/comment";
		Map<String,Object> params = new HashMap<String,Object>();
		if(role != null){
			params.put("replyId", role);
		}
		if(moduleCode != null){
			params.put("moduleType", moduleCode);
		}
		params.put("msg", rootID);
		String result = httpUtils.httpPostForString(context, url, params,null);
		Gson gson = new Gson();
		WeiKeCommentDTO weiKeComment = null;
		try {
			// The response is read as WeiKeRespondCommDTO and then converted; a null or malformed
			// body yields null.
			WeiKeRespondCommDTO weiKeRespondCommDTO = gson.fromJson(result, WeiKeRespondCommDTO.class);
			if (weiKeRespondCommDTO != null) {
				weiKeComment = weiKeRespondCommDTO.toWeiKeComment();
			}
			
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return weiKeComment;
	}


	@Override
	public boolean deleteCommentOfWeike(String microId, String rootID,
			Context context) throws HttpException, TweetException {
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/courseMicroComment/"+microId+"/"+rootID+"/remove/";
		String result = httpUtils.httpGetForString(context, url);
		boolean delResult = false;
		try {
			// Returns the "success" flag of the response object; a missing flag or a non-object
			// body gives false.
			delResult = new JSONObject(result).optBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delResult;
	}

	@Override
	public String loadWeikeInfo1(Context context, String weikeId)
			throws HttpException {
		initBeans(null);
		String url = baseUrl + "/coursemicro/info/" + uid + "/" + weikeId;
		return doGet(AppContext.getInstance(), url, null);
	}

	@Override
	public String loadWeikeInfo2(Context context, String weikeId)
			throws HttpException {
		initBeans(null);
		String url = baseUrl + "/course/user/" + uid + "/micro/" + weikeId +"/info";
		return doGet(AppContext.getInstance(), url, null);
	}
	
	@Override
	public void statisWeikeTimes(Context context, String weikeId, String moduleType)
			throws HttpException {
		initBeans(null);
		// The server's response is discarded; this call only records a view for uid and weikeId.
		String url = baseUrl + "/coursemicro/viewlog/" + uid + "/" + weikeId;
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// moduleType is sent only when it is non-empty; otherwise the URL carries no query.
		if (!StringUtils.isEmpty(moduleType)) {
			mapParams.put("moduleType", moduleType);
		}
		doGet(AppContext.getInstance(), url, mapParams);
		
	}

	@Override
	public String saveVideoPlayHistory(Context context, Object... bodyParams) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/resource/saveVideoPlayHistory";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// Arguments are read by position, so fewer than three throws
		// ArrayIndexOutOfBoundsException before any request is made. Although named save, the
		// values go out as query parameters through doGet.
		mapParams.put("uuid", bodyParams[0]);
		mapParams.put("resourceModuleId", bodyParams[1]);
		mapParams.put("seconds", bodyParams[2]);
		LogUtils.e("saveVideoPlayHistory"+uid+","+bodyParams[0]+","+bodyParams[1]+","+bodyParams[2]);
		return doGet(context, url, mapParams);
	}

	/* (non-Javadoc)
	 * @see cn.com.belterix.weike.api.WeikeApi#getYoyaUri(java.lang.String)
	 */
	@Override
	public String getYoyaUri(String resid) throws HttpException {
		initBeans(null);
		String url = baseUrl + "/course/play/yoya/" + resid+ "/"+ uid;
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// A new random UUID goes into the POST body on every call, so repeated calls never send
		// the same body.
		mapParams.put("uuid", UUID.randomUUID().toString());
		return doPost(AppContext.getInstance(), url, mapParams);
	}

}
