/*
 * Implements ActivityApi as a thin HTTP client. Each method first runs initBeans, builds a URL
 * under baseUrl, sends a GET or a POST that may carry files through HttpUtils, and turns the JSON
 * reply into the declared bean with Gson. Most URLs embed the current user's uid. In every method
 * but uploadOpus, any exception from the request or the parsing is rethrown as
 * HttpConnectException built from it, so callers deal with one checked failure type. uploadOpus
 * sends nothing itself: it builds a ClassFileDTO and hands it to the application's remote manager.
 */
package cn.com.belterix.activity.api;

import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.AttendListBean;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.CommentListBean;
import cn.com.belterix.activity.bean.EditActivityBean;
import cn.com.belterix.activity.bean.OpusListBean;
import cn.com.belterix.activity.bean.OpusPraise;
import cn.com.belterix.activity.bean.ReplyBackBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityApiImpl implements ActivityApi {
	
	/**
	 * Stays null until initBeans runs. Its null check alone decides whether the other four fields
	 * get filled.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private AppContext app;
	/**
	 * Read from the host once, on the first call, and reused for every later request on this
	 * instance. A host change after that is not seen here.
	 */
	private String uid;

	private Gson gson;

	/**
	 * Every public method calls this first, because each one reads these fields. After the first
	 * call it does nothing.
	 */
	private void initBeans() {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			// No separator is inserted before services/lexin, so any slash must come from
			// getHost().
			baseUrl = httpUtils.getHost() + "services/lexin";
			app = AppContext.getInstance();
			uid = app.getHost().getId();
			gson = new Gson();
		}
	}

	@Override
	public ActivityListBean requestActivityList(String range, String status,
			String date, String order, int page, int limit)
			throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/activity/" + uid + "/list";
		Map<String, Object> params = new HashMap<String, Object>();
		// Each filter is added only when StringUtils.isEmpty rejects it. For example, with only
		// status given, the map holds status, page, limit and uid.
		if ( ! StringUtils.isEmpty(range) ) {
			params.put("range", range);
		}
		if ( !StringUtils.isEmpty(status)) {
			params.put("status", status);
		}
		if ( !StringUtils.isEmpty(date) ) {
			params.put("date", date);
		}
		if ( !StringUtils.isEmpty(order) ) {
			params.put("order", order);
		}
		params.put("page", page);
		params.put("limit", limit);
		params.put("uid", uid);
		// For GET calls, formatUrl merges params into the URL, and its result replaces url before
		// the request.
		url = HttpUtils.formatUrl(url, params);
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			// For a non-generic bean, this TypeToken yields the same Type as
			// ActivityListBean.class. The choice only matters where a generic type is parsed.
			return gson.fromJson(jsonString, new TypeToken<ActivityListBean>(){}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public ActivityListBean publishActivity(String title, String description,
			String location, long start, long end, String roles,
			Map<String, File> annexMap) throws HttpConnectException {
		initBeans();
		// For POST calls, params and annexMap go to httpPostForString as they are instead of being
		// merged into the URL.
		String url = baseUrl + "/activity/" + uid + "/save";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("title", title);
		params.put("description", description);
		params.put("location", location);
		params.put("start", start);
		params.put("end", end);
		params.put("roles", roles);
		try {
			String jsonString = httpUtils.httpPostForString(app, url, params, annexMap);
			return gson.fromJson(jsonString, ActivityListBean.class);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public EditActivityBean editActivity(long activityId, String title,
			String description, String location, long start, long end,
			String roles, Map<String, File> annexMap)
			throws HttpConnectException {
		initBeans();
		// activityId is carried both in the path and as a parameter.
		String url = baseUrl + "/activity/" + uid + "/edit/" + activityId;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activityId", activityId);
		params.put("title", title);
		params.put("uid", uid);
		params.put("description", description);
		params.put("location", location);
		params.put("start", start);
		params.put("end", end);
		params.put("roles", roles);
		try {
			String jsonString = httpUtils.httpPostForString(app, url, params, annexMap);
			return gson.fromJson(jsonString, EditActivityBean.class);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}

	}

	@Override
	public CheckSucceedBean deleteActivity(long id) throws HttpConnectException {
		initBeans();
		// Deletion is issued as a plain GET with everything in the path and no parameters.
		String url = baseUrl + "/activity/" + uid + "/" + id + "/delete";
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString,
					new TypeToken<CheckSucceedBean>() {
					}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public CheckSucceedBean attendActivity(long id) throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/activity/" + uid + "/attend/" + id;
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString,
					new TypeToken<CheckSucceedBean>() {
					}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public CommentListBean requestCommentList(long id, int page, int limit)
			throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/activity/" + uid + "/discuss/" + id + "/list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("limit", limit);
		// noHtml is sent as 1 on every call of this list, unlike the attend list.
		params.put("noHtml", 1);
		url = HttpUtils.formatUrl(url, params);
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString,
					new TypeToken<CommentListBean>() {
					}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public AttendListBean requestAttendList(long id, int page, int limit)
			throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/activity/" + uid + "/attend/" + id + "/list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("limit", limit);
		url = HttpUtils.formatUrl(url, params);
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString,
					new TypeToken<AttendListBean>() {
					}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public ActivityListBean publishComment(long id, String content,
			long duration, Map<String, File> annexMap)
			throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/activity/" + uid + "/discuss/" + id + "/save";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("id", id);
		// An empty content leaves the key out entirely rather than sending it blank.
		if ( ! StringUtils.isEmpty(content) ) {
			params.put("content", content);
		}
		// Only a positive duration is sent. For example, duration 0 omits the key, so a comment
		// with files alone carries just uid and id.
		if (duration > 0) {
			params.put("duration", duration);
		}
		try {
			String jsonString = httpUtils.httpPostForString(app, url, params,
					annexMap);
			return gson.fromJson(jsonString,
					ActivityListBean.class);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public CheckSucceedBean deleteComment(long activityId, long id)
			throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/activity/" + uid + "/" + activityId
				+ "/discuss/" + id + "/delete";
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString,
					new TypeToken<CheckSucceedBean>() {
					}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public CheckSucceedBean deleteReply(long replyId)
			throws HttpConnectException {
		initBeans();
		// Replies live under the /user/ path, not /activity/, so only replyId is needed to address
		// one.
		String url = baseUrl + "/user/" + uid + "/comment/" + replyId
				+ "/delete";
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString,
					new TypeToken<CheckSucceedBean>() {
					}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public ReplyBackBean replyComment(long moduleId, String msg, long replyId)
			throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/user/" + uid + "/" + moduleId + "/feedcomment";
		Map<String, Object> params = new HashMap<String, Object>();
		// module is fixed to "activity" for every reply made here.
		params.put("module", "activity");
		params.put("msg", msg);
		// A replyId of 0 or less is left out. For example, replyComment(7, "ok", 0) sends only
		// module and msg to /user/{uid}/7/feedcomment.
		if ( replyId > 0 ) {
			params.put("replyId", replyId);
		}
		try {
			// null is passed as the file map because replies carry no attachments.
			String jsonString = httpUtils.httpPostForString(app, url, params,
					null);
			return gson.fromJson(jsonString,
					ReplyBackBean.class);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public List<BriefReplyBean> requestReplyList(long id, int page, int limit)
			throws HttpConnectException {
		initBeans();
		// This is the only URL here without uid, and page appears both in the path and again as a
		// query parameter.
		String url = baseUrl + "/activity_forum/" + id + "/comments/" + page;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("limit", limit);
		url = HttpUtils.formatUrl(url, params);
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			// A TypeToken is required here: List<BriefReplyBean> has no class literal, and
			// List.class alone would lose the element type.
			return gson.fromJson(jsonString,
					new TypeToken<List<BriefReplyBean>>() {
					}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public OpusPraise praiseOpus(String resourceModuleId)
			throws HttpConnectException {
		initBeans();
		// resourceModuleId is inserted into the path exactly as given.
		String url = baseUrl + "/activity/" + uid + "/" + resourceModuleId + "/love";
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString,
					new TypeToken<OpusPraise>() {
					}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public OpusListBean requestOpusList(long id, int page, int limit)
			throws HttpConnectException {
		initBeans();
		// Works are paged under /result/, while requestOpusResultList reads /achievement/ with no
		// paging.
		String url = baseUrl + "/activity/" + uid + "/result/" + id + "/list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("limit", limit);
		url = HttpUtils.formatUrl(url, params);
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString, new TypeToken<OpusListBean>() {}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public OpusListBean requestOpusResultList(long id)
			throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/activity/" + uid + "/achievement/" + id;
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString, new TypeToken<OpusListBean>() {}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public CheckSucceedBean deleteOpus(long activityId, String moduleId)
			throws HttpConnectException {
		initBeans();
		String url = baseUrl + "/activity/" + uid + "/" + activityId + "/result/" + moduleId + "/delete";
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString, new TypeToken<CheckSucceedBean>() {}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public CheckSucceedBean deleteOpusResult(long activityId)
			throws HttpConnectException {
		initBeans();
		// This removes the achievement entry keyed by activityId alone, with no module id, unlike
		// deleteOpus.
		String url = baseUrl + "/activity/" + uid + "/achievement/" + activityId + "/remove";
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString, new TypeToken<CheckSucceedBean>() {}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public void uploadOpus(boolean isResult, long activityId, int fileType, ClassFilePathDTO classFilePathDTO) {
		initBeans();
		//成果
		String url;
		// isResult selects the /achievement/ save path, otherwise the /result/ path. The same flag
		// picks the model id below, so the two stay paired.
		if (isResult) {
			url = baseUrl + "/activity/" + uid + "/achievement/" + activityId + "/save";
		} else {//作品
			url = baseUrl + "/activity/" + uid + "/result/" + activityId + "/save";
		}
		// These go to the server through setParamas with the upload, not through formatUrl.
		Map<String, Object> commonMap = new HashMap<String, Object>();
		commonMap.put("uid", uid);
		commonMap.put("id", activityId);

		ClassFileDTO bean = new ClassFileDTO();
		if (isResult) {
			bean.setModelId(5);//ActivityResult
		} else {
			bean.setModelId(3);//ActivityComment
		}
		bean.setUrl(url);
		// classFilePathDTO must be non-null, since its path, name, suffix and size are read
		// directly.
		bean.setFilePath(classFilePathDTO.getPath());
		bean.setAction("upload");
		bean.setResName(classFilePathDTO.getName());
		bean.setSuffix(classFilePathDTO.getSuffix());
		// A fresh random UUID per call gives each queued upload its own id, even for the same
		// file.
		java.util.UUID uuid = java.util.UUID.randomUUID();
		bean.setId(uuid.toString());
		bean.setSize(classFilePathDTO.getSize());
		bean.setFileType(fileType);
		bean.setUid(uid);
		bean.setParamas(commonMap);
		// The method returns right after handing the bean over, so neither success nor failure
		// comes back to the caller.
		AppContext.getInstance().getRemoteManager().remoteLoad(bean);
	}

	@Override
	public MsgResult signIn(String activityId) throws HttpConnectException {
		initBeans();
		// Sign-in uses the /career/ path, and activityId is appended as the String it was passed
		// as.
		String url = baseUrl + "/career/" + uid + "/qiandao/" +activityId ;
		try {
			String jsonString = httpUtils.httpGetForString(app, url);
			return gson.fromJson(jsonString, new TypeToken<MsgResult>() {}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
