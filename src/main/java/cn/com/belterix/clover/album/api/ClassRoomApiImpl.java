/*
 * Builds request urls and parameter maps for class, resource, profile and status calls, and
 * returns each raw response string. Every public call first runs initBeans. On first use it caches
 * the HttpUtils bean, the base url and the current user id in fields, and the url paths and
 * parameters then embed that id. Requests end in doGet, which folds parameters into the url
 * through HttpUtils.formatUrl, or in doPost, which hands the map to the post call with no files.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ClassRoomApiImpl implements ClassRoomApi {

	private String baseUrl;
	private HttpUtils httpUtils;
	private String uid;

	/**
	 * 获取他人资源数据
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String loadTaResource(Context context, String... params)
			throws HttpException {
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<>();
		// Parameters are only sent when exactly three arguments arrive (page, limit, search); any
		// other count posts an empty map, and a null search is left out.
		if (params.length == 3) {
			mapParams.put("uid", uid);
			mapParams.put("page", params[0]);
			mapParams.put("limit", params[1]);
			if (params[2] != null) {
				mapParams.put("search", params[2]);
			}
		}
		String url = httpUtils.getHost() + "services/lexin/course/user/" + uid
				+ "/resource";
		return doPost(context, url, mapParams);
	}

	/**
	 * 更新用户信息
	 * 
	 * @param context
	 * @param params
	 *            {@link #name} {@link #userNo}
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String perfectPerInfo(Context context, String... params)
			throws HttpException {
		initBeans(context);
		String url = baseUrl + "/user/" + uid + "/update/baseinfo";
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("uid", uid);
		// Needs at least two arguments: params[0] is the name and params[1] the user number; fewer
		// throws ArrayIndexOutOfBoundsException.
		mapParams.put("name", params[0]);
		mapParams.put("userno", params[1]);
		return doPost(context, url, mapParams);
	}

	/**
	 * 加入孩子所在班级
	 * 
	 * @param context
	 * @param code
	 * @param relation
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String joinChildrenClass(Context context, String code,
			String relation) throws HttpException {
		initBeans(context);
		// The class code is concatenated into the path as given, not url-encoded here; only
		// relation travels in the parameter map.
		String url = baseUrl + "/user/" + uid + "/join/" + code + "/child";
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("relation", relation);
		return doGet(context, url, mapParams);
	}

	/**
	 * 班级成长轨迹
	 * 
	 * @param context
	 * @param year
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String getGrowthRecord(Context context, String year)
			throws HttpException {
		initBeans(context);
		String url = baseUrl + "/course/user/" + uid + "/view/child/record";
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("uid", uid);
		// An empty year is left out of the request entirely instead of being sent blank.
		if (!StringUtils.isEmpty(year)) {
			mapParams.put("year", year);
		}
		return doGet(context, url, mapParams);
	}

	/**
	 * 个人信息数据请求
	 * 
	 * @param context
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String loadPersonalInfo(Context context) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/u/" + uid + "/info";
		return doGet(context, url, null);
	}

	/**
	 * 获取微课列表
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String loadTaWeiKeItems(Context context, String... params)
			throws HttpException {
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("page", params[0]);
		mapParams.put("limit", params[1]);
		String url;
		// The two course layouts read the optional filters at different positions: this branch
		// reads params[2] to params[6] and needs seven arguments, the other reads params[2] to
		// params[5] and needs six; page and limit always come from params[0] and params[1].
		if (AppContext.getInstance().isNewStructCourse()) {
			url = baseUrl + "/course/micro/" + uid + "/struct/list";
			// Empty strings are skipped in this branch, whereas the branch below only skips nulls,
			// so an empty string is still sent there.
			if (!StringUtils.isEmpty(params[2])) {
				mapParams.put("levelId", params[2]);
			}
			if (!StringUtils.isEmpty(params[3])) {
				mapParams.put("subjectId", params[3]);
			}
			if (!StringUtils.isEmpty(params[4])) {
				mapParams.put("versionId", params[4]);
			}
			if (!StringUtils.isEmpty(params[5])) {
				mapParams.put("gradeId", params[5]);
			}
			if (!StringUtils.isEmpty(params[6])) {
				mapParams.put("searchParam", StringUtils.encodeURL(params[6]));
			}
		} else {
			url = baseUrl + "/courseMicro/" + uid + "/list";
			if (params[2] != null) {
				mapParams.put("subjectId", params[2]);
			}
			if (params[3] != null) {
				mapParams.put("grade", params[3]);
			}
			if (params[4] != null) {
				mapParams.put("levelId", params[4]);
			}
			if(params[5] != null) {
				mapParams.put("searchParam",StringUtils.encodeURL(params[5]));
			}
		}
		// teacherId is always the current user's id, whichever branch built the url.
		mapParams.put("teacherId", uid);
		return doGet(context, url, mapParams);
	}

	/**
	 * 班级动态列表
	 * 
	 * @param context
	 * @param minIdNotIncludeSelf
	 * @param maxIdNotIncludeSelf
	 * @param limit
	 * @return
	 * @throws HttpException
	 */
	@Override
	public String loadSituations(Context context, String minIdNotIncludeSelf,
			String maxIdNotIncludeSelf, int limit) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/course/user/" + uid + "/child/status/list";
		HashMap<String, Object> params = new HashMap<>();
		// limit is always sent and the two id bounds only when non-empty; for example, a call with
		// both bounds empty and limit 20 sends just limit=20.
		params.put("limit", limit);
		if (!StringUtils.isEmpty(minIdNotIncludeSelf)) {
			params.put("minIdNotIncludeSelf", minIdNotIncludeSelf);
		}
		if (!StringUtils.isEmpty(maxIdNotIncludeSelf)) {
			params.put("maxIdNotIncludeSelf", maxIdNotIncludeSelf);
		}
		return doGet(context, url, params);
	}

	/**
	 * The body runs only while httpUtils is null, so baseUrl and uid are filled once and reused by
	 * every later call on this instance, even if the host user changes afterwards.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doGet(Context context, String url, Map<String, Object> params)
			throws HttpException {
		// A null or empty map skips formatUrl, so the url is requested unchanged; loadPersonalInfo
		// relies on this by passing null.
		if (params != null && params.size() > 0) {
			url = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}

	public String doPost(Context context, String url, Map<String, Object> params)
			throws HttpException {
		// The trailing null means no file attachments are sent.
		return httpUtils.httpPostForString(context, url, params, null);
	}
}
