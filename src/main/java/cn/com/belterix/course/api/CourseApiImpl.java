/*
 * Implements the course and message-center calls over HTTP, building each endpoint from a shared
 * base URL and the host user's id. Every public method first calls initBeans, which fetches the
 * HttpUtils bean and fills baseUrl and uid on first use, then reuses them. The two course list
 * calls POST their filters and parse JSON into CourseResult, and the material call GETs and parses
 * CourseMaterialResult. The remaining calls return the response body as a String. Only the three
 * parsing methods rethrow the transport's HttpException as HttpConnectException.
 */
package cn.com.belterix.course.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.course.CourseMaterialResult;
import cn.com.belterix.course.CourseResult;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CourseApiImpl implements CourseApi {

	/**
	 * Service root, which is the host plus services/lexin; initBeans sets it once.
	 */
	private String baseUrl;
	/**
	 * Host user id, captured by initBeans on the first call and reused afterwards, so later calls
	 * use the id read at that moment.
	 */
	private String uid;
	private HttpUtils httpUtils;
	
	@Override
	public CourseResult getNewStructCourseList(String levelId,
			String subjectId, String versionId, String gradeId,
			String searchParam, Integer page, Integer limit)
			throws HttpConnectException {
		initBeans(AppContext.getInstance());
		// Returned as this empty CourseResult when the response is not JSON, so callers get an
		// empty result instead of an exception for a body that cannot be parsed.
		CourseResult result = new CourseResult();
		try {
			String url = baseUrl + "/course/micro/" + this.uid + "/newstruct/list";
			Map<String, Object> params = new HashMap<String, Object>();
			// Filters that StringUtils.isEmpty reports as empty are left out of the body; page and
			// limit are always sent.
			if (!StringUtils.isEmpty(levelId)) {
				params.put("levelId", levelId);
			}
			if (!StringUtils.isEmpty(subjectId)) {
				params.put("subjectId", subjectId);
			}
			if (!StringUtils.isEmpty(versionId)) {
				params.put("versionId", versionId);
			}
			if (!StringUtils.isEmpty(gradeId)) {
				params.put("gradeId", gradeId);
			}
			if (!StringUtils.isEmpty(searchParam)) {
				params.put("searchParam", searchParam);
			}
			params.put("page", page);
			params.put("limit", limit);
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			Gson gson = new Gson();
			if (StringUtils.isJson(jsonString)) {
				result = gson.fromJson(jsonString, new TypeToken<CourseResult>(){}.getType());
			}
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public CourseResult getOldStructCourseList(String levelId,
			String subjectId, String gradeId, String searchParam, Integer page,
			Integer limit) throws HttpConnectException {
		initBeans(AppContext.getInstance());
		// Same flow as the new-structure call, without versionId and against the oldstruct path.
		CourseResult result = new CourseResult();
		try {
			String url = baseUrl + "/course/micro/" + this.uid + "/oldstruct/list";
			Map<String, Object> params = new HashMap<String, Object>();
			if (!StringUtils.isEmpty(levelId)) {
				params.put("levelId", levelId);
			}
			if (!StringUtils.isEmpty(subjectId)) {
				params.put("subjectId", subjectId);
			}
			if (!StringUtils.isEmpty(gradeId)) {
				params.put("gradeId", gradeId);
			}
			if (!StringUtils.isEmpty(searchParam)) {
				params.put("searchParam", searchParam);
			}
			params.put("page", page);
			params.put("limit", limit);
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			Gson gson = new Gson();
			if (StringUtils.isJson(jsonString)) {
				result = gson.fromJson(jsonString, new TypeToken<CourseResult>(){}.getType());
			}
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public CourseMaterialResult getCourseMaterialList(Long courseId,
			String type, Integer page, Integer limit) throws HttpConnectException {
		initBeans(AppContext.getInstance());
		CourseMaterialResult result = new CourseMaterialResult();
		try {
			// courseId and type go into the path; uid, page and limit are sent as query parameters
			// that formatUrl appends.
			String url = baseUrl + "/course/" + courseId + "/" + type + "/list";
	        Map<String, Object> params = new HashMap<String, Object>();
	        params.put("uid", uid);
	        params.put("page", page);
	        params.put("limit", limit);
	        url = HttpUtils.formatUrl(url, params);
			String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			Gson gson = new Gson();
			if (StringUtils.isJson(jsonString)) {
				result = gson.fromJson(jsonString, new TypeToken<CourseMaterialResult>(){}.getType());
			}
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	/**
	 * Lazy setup keyed on httpUtils alone: once httpUtils is non-null the block never runs again,
	 * so baseUrl and uid keep their first values.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			// Concatenated with no separator, so the host string must already end in a slash; a
			// host of x/ gives x/services/lexin.
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	@Override
	public String getApps() throws HttpException {  
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/u/" + uid + "/new/web/apps";
        Map<String, Object> params = new HashMap<String, Object>();
        // The school id comes from saved settings, and -1 is sent when none is stored; uid and
        // role are read fresh from the host here, not from the cached field.
        params.put("schoolId", AppContext.getInstance().getSettingManager().getString("key_user_school_id", "-1"));
        params.put("uid", AppContext.getInstance().getHost().getId());
        params.put("role", AppContext.getInstance().getHost().getRole());
        url = HttpUtils.formatUrl(url, params);
        return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}
	

	@Override
	public String getUUID() throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/u/" + uid + "/uuid";
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}
	
	@Override
	public String getAppMsgs(int page, int limit, String appid, String query) throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/msgcenter/" + uid + "/list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("limit", limit);
        // A null appid is omitted, but an empty one is still sent; query is skipped when it is
        // null or empty.
        if (appid != null) {
        	params.put("appid", appid);
		}
        if (!TextUtils.isEmpty(query)) {
        	try {
				// Encoded twice: UTF-8 percent-encoding comes first, and the result is then
				// encoded again so each percent sign becomes %25. For example, 数 becomes %E6%95%B0
				// and then %25E6%2595%25B0. If an encoding is unsupported, the raw query is sent.
				params.put("query", URLEncoder.encode(URLEncoder.encode(query, "utf-8"), "ISO-8859-1"));
        	} catch (UnsupportedEncodingException e) {
				params.put("query", query);
			}
        }
        params.put("device", "android");
        params.put("uid", uid);
        url = HttpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}

	@Override
	public String getAppCategory() throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/msgcenter/" + uid + "/category/list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device", "android");
        url = HttpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}
	
	@Override
	public String getChildAppCategory(String typeid) throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/msgcenter/" + uid + "/type/list";
        Map<String, Object> params = new HashMap<String, Object>();
        if (typeid != null) {
        	params.put("typeid", typeid);
        }
        params.put("uid", uid);
        url = HttpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}
	
	@Override
	public String syncMsgReadStatus(String id) throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/msgcenter/" + uid + "/change/readed";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("messageId", id);
        // Uses the httpPostForString overload that takes no Context, unlike the course list calls.
        return httpUtils.httpPostForString(url, params);
	}

}
