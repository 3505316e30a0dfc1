/*
 * Implements the exam calls over HTTP. Each method first calls initBeans, then builds a URL under
 * the host's "services/lexin" path, adds optional filters as query parameters and issues a GET or
 * POST through the shared HttpUtils bean. JSON replies are decoded with Gson into lists. A parse
 * failure yields null for loadExamList and loadExam but an empty list for loadNewExamList. Network
 * errors propagate to the caller as checked exceptions.
 */
package cn.com.belterix.exam.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.CategoryExamDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;


public class ExamApiImpl implements ExamApi {

	private HttpUtils httpUtils;
	
	/**
	 * Lazy setup keyed on httpUtils being null, so it runs once per instance. baseUrl and uid are
	 * captured at that moment and keep the host and user that were current on the first call.
	 */
	private void initBeans() {
		if(httpUtils==null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			// baseUrl is used only by getExamClasses; the other methods rebuild the prefix from
			// getHost() on each call.
			baseUrl = httpUtils.getHost()+"services/lexin";
            uid = AppContext.getInstance().getHost().getId();
		}
	}

    private String baseUrl;
    private String uid;
    @Override
	public String getExamClasses(String id) throws HttpConnectException{
		initBeans();
        // Uses the uid cached by initBeans rather than a caller-supplied user id.
        String url = baseUrl+"/course/"+uid+"/examStds/"+id+"/class";
		try {
			return httpUtils.httpGetForString(url);
		} catch (HttpException e) {
			// Rewraps the failure into the exception type this method declares, keeping only the
			// message.
			throw new HttpConnectException(e.getMessage());
		}
	}

	@Override
	public ArrayList<CategoryExamDTO> loadExamList(String userId, int page, int limit,
			String subjectId, String grade, String levelId, String teacherId, Context context) throws HttpException, TweetException {
		initBeans();
		String url = httpUtils.getHost()+"services/lexin/courseExam/"+userId+"/list";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Null filters are left out of the query, while page and limit are always sent. For
		// example, subjectId "3", all other filters null, page 1 and limit 20 give a map with
		// three entries.
		if(subjectId!=null)
			params.put("subjectId", subjectId);
		if(grade!=null)
			params.put("grade", grade);
		if(levelId!=null)
			params.put("levelId", levelId);
		if(teacherId!=null)
			params.put("teacherId", teacherId);
		params.put("page", page);
		params.put("limit", limit);
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		
		Type type = new TypeToken<ArrayList<CategoryExamDTO>>(){}.getType();
		Gson gson = new Gson();
		ArrayList<CategoryExamDTO> categoryExamDatas = null;
		try {
			// A malformed body is logged and leaves the result null, so callers must null-check.
			categoryExamDatas = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return categoryExamDatas;
	}
	
	@Override
	public ArrayList<CategoryExamDTO> loadNewExamList(String userId, int page, int limit,
			String stageId, String subjectId, String versionId, String gradeId, String search, Context context) throws HttpException, TweetException {
		initBeans();
		String url = httpUtils.getHost()+"services/lexin/course/exam/"+userId+"/struct/list";
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		// Unlike loadExamList, empty strings are skipped as well as nulls, and stageId is sent
		// under the name "levelId".
		if(!StringUtils.isEmpty(stageId))params.put("levelId",stageId);
		if(!StringUtils.isEmpty(subjectId))params.put("subjectId",subjectId);
		if(!StringUtils.isEmpty(versionId))params.put("versionId",versionId);
		if(!StringUtils.isEmpty(gradeId))params.put("gradeId",gradeId);
		// Only the search text is URL-encoded before being placed in the map.
		if(!StringUtils.isEmpty(search))params.put("searchParam",StringUtils.encodeURL(search));
		params.put("page", page);
		params.put("limit", limit);
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		
		Type type = new TypeToken<ArrayList<CategoryExamDTO>>(){}.getType();
		Gson gson = new Gson();
		// Starts as an empty list, so a reply without a "list" array, or any parse exception,
		// returns an empty list instead of null.
		ArrayList<CategoryExamDTO> categoryExamDatas = new ArrayList<>();
		try {
	        JSONObject jo = new JSONObject(result);
	        // The server wraps the items in an object; only its "list" array is decoded.
	        JSONArray ja =jo.optJSONArray("list");
			if (ja != null) categoryExamDatas = gson.fromJson(ja.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryExamDatas;
	}

	@Override
	public ArrayList<ExamCourseDTO> loadExam(String userId, long examId, Context context) throws HttpException, TweetException {
		initBeans();
		String url = httpUtils.getHost()+"services/lexin/course/exam/"+userId+"/"+examId+"/new";
		String result = httpUtils.httpGetForString(context, url);
		
		Type type = new TypeToken<ArrayList<ExamCourseDTO>>(){}.getType();
		Gson gson = new Gson();
		ArrayList<ExamCourseDTO> examCourseList = null;
		try {
			// A malformed body is logged and leaves the result null.
			examCourseList = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return examCourseList;
	}

	@Override
	public String submitAnswerDatas(String userId, ArrayList<QuestionAnswerBean> datas, long examID, Context context) throws HttpException,TweetException {
		initBeans();
		// The whole answer list is serialized to one JSON string and sent as a single form field.
		String jsonString = new Gson().toJson(datas);
		String url = httpUtils.getHost()+"services/lexin/courseExam/"+userId+"/anwser";
		LogUtils.d("url:" + url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("answers", jsonString);
		params.put("examId", examID);
		// Passes null as the last argument to the POST helper.
		return httpUtils.httpPostForString(context, url, params, null);
	}

}
