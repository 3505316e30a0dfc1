/*
 * Implements the announcement calls by POSTing form parameters to fixed paths under
 * Constants.leXueHost through a shared HttpUtils bean, passing Constants.leXueToken and the
 * application context. Each fetch method builds its URL and parameter map, sends it through
 * postAsString, then parses the reply with Gson into a list or bean, rethrowing parse failures as
 * HttpException. Most parsers first check StringUtils.isJson and return null when the body is not
 * JSON, but the category call parses without that check. The reply and praise calls return the raw
 * response string.
 */
package cn.com.belterix.announ.api;

import android.text.TextUtils;

import cn.com.belterix.announ.bean.AnnouncementComment;
import cn.com.belterix.announ.bean.AnnouncementDetail;
import cn.com.belterix.announ.bean.AnnouncementOneClassify;
import cn.com.belterix.announ.bean.AnnouncementStatistics;
import cn.com.belterix.announ.bean.ClassifyWithNoread;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementApiImpl implements AnnouncementApi{
	
	/**
	 * Read once when the object is created; postAsString re-reads it from Constants if it is null,
	 * but buildFileDownloadUrl uses the field as it stands.
	 */
	private String baseUrl = Constants.leXueHost;
	/**
	 * Looked up from the bean factory at construction; postAsString repeats the lookup whenever
	 * this is still null.
	 */
	private HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	
	/**
	 * Shared transport for every network method: it fills null fields first, then posts and
	 * returns the body text that callers parse or pass through.
	 */
	private String postAsString(String url, Map<String, Object> params) throws HttpException {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
		if (baseUrl == null) {
			baseUrl = Constants.leXueHost;
		}
		return httpUtils.httpPostForString(Constants.leXueToken, AppContext.getInstance(), url, params);
	}
	
	@Override
	public String buildFileDownloadUrl(String filePath) {
		// filePath is appended without encoding, so it must already be URL-safe; for example
		// "a/b.doc" gives baseUrl + "/ios/common/downloadFile.do?path=a/b.doc".
		return baseUrl + "/ios/common/downloadFile.do?path=" + filePath;
	}

	@Override
	public List<AnnouncementOneClassify> getAnnouncementClassify(boolean isCloud)
			throws HttpException {
		String url = baseUrl + "/mobile/infomation/sorts.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// Cloud mode filters by a fixed app id, otherwise by a fixed menu id; exactly one of the
		// two keys is sent.
		if (isCloud) {
			params.put("appIds", "8a6984104982479da8db222552a860c0");
		}else {
			params.put("menuIds", "65a53b0c460241eb84d8a48e45748f26");
		}
		String data = postAsString(url, params);
		List<AnnouncementOneClassify> list = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<AnnouncementOneClassify>>() {}.getType();
			// No isJson guard here: a null body gives a null list and a malformed body throws,
			// which is wrapped as HttpException below.
			list = gson.fromJson(data, type);
		} catch (Exception e) {
			throw new HttpException(e);
		}
		return list;
	}
	/**公告列表*
	 *   POST
	 * 参数
	 *   start开始的索引
	 *   pageSize 一页的个数
	 *   ? 按栏目   查询
	 *   * code
	 *   * columnId
	 *   *返回list列表
	 */
	@Override
	public List<SchoolAnnouncement> getSchoolAnnouncement(String code, String columnId, String start, String pageSize)
			throws HttpException {
		String url = baseUrl + "/mobile/infomation/news.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// Paging values are sent as given, while code and columnId are added only when non-empty,
		// so either or both may be left out of the request.
		params.put("start", start);
		params.put("pageSize", pageSize);
		if (!TextUtils.isEmpty(code)) {
			params.put("code", code);
		}
		if (!TextUtils.isEmpty(columnId)) {
			params.put("columnId", columnId);
		}
		String data = postAsString(url,params);
		List<SchoolAnnouncement> list = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<SchoolAnnouncement>>() {}.getType();
			// A non-JSON body is not treated as an error: the method returns null instead of
			// throwing, so callers must handle a null list.
			if (StringUtils.isJson(data)) {
				list = gson.fromJson(data, type);
			}
		} catch (Exception e) {
			throw new HttpException(e);
		}
		return list;
	}

	@Override
	public ClassifyWithNoread getAnnouncementColumn(String code)
			throws HttpException {
		String url = baseUrl + "/mobile/infomation/columnTree.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		String data = postAsString(url, params);
		ClassifyWithNoread column = null;
		// Same pattern as the list call: null when the body fails the JSON check, otherwise the
		// column tree together with its not-read map.
		Type poObjectListType = new TypeToken<ClassifyWithNoread>() {}.getType();
		try {
			Gson gson = new Gson();
			if (StringUtils.isJson(data)) {
				column = gson.fromJson(data, poObjectListType);
			}
		} catch (Exception e) {
			throw new HttpException(e);
		}
		return column;
	}

	@Override
	public AnnouncementDetail getAnnouncementDetail(String id)
			throws HttpException {
		String url = baseUrl + "/mobile/infomation/infomation.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// The request key is spelled infomationId and is sent exactly so; the statistics and
		// comment calls use the same key.
		params.put("infomationId", id);
		String data = postAsString(url, params);
		AnnouncementDetail detail = null;
		Type poObjectListType = new TypeToken<AnnouncementDetail>() {}.getType();
		try {
			Gson gson = new Gson();
			if (StringUtils.isJson(data)) {
				detail = gson.fromJson(data, poObjectListType);
			}
		} catch (Exception e) {
			throw new HttpException(e);
		}
		return detail;
	}
	/**获取公告已读，未读状态和信息*/
	@Override
	public AnnouncementStatistics getAnnouncementStatistics(String id)
			throws HttpException {
		String url = baseUrl + "/mobile/infomation/readStatus.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("infomationId", id);
		String data = postAsString(url, params);
		AnnouncementStatistics statistics = null;
		Type poObjectListType = new TypeToken<AnnouncementStatistics>() {}.getType();
		try {
			Gson gson = new Gson();
			if (StringUtils.isJson(data)) {
				statistics = gson.fromJson(data, poObjectListType);
			}
		} catch (Exception e) {
			throw new HttpException(e);
		}
		return statistics;
	}

	@Override
	public AnnouncementComment getAnnouncementComment(String id)
			throws HttpException {
		String url = baseUrl + "/mobile/infomation/comments.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("infomationId", id);
		String data = postAsString(url, params);
		AnnouncementComment comment = null;
		Type poObjectListType = new TypeToken<AnnouncementComment>() {}.getType();
		try {
			Gson gson = new Gson();
			if (StringUtils.isJson(data)) {
				comment = gson.fromJson(data, poObjectListType);
			}
		} catch (Exception e) {
			throw new HttpException(e);
		}
		return comment;
	}

	@Override
	public String replyAnnouncementComment(String id, String parentId,
			String content) throws HttpException {
		String url = baseUrl + "/mobile/infomation/addComment.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// parentId is put unconditionally, null included, unlike the optional keys of the
		// announcement list call.
		params.put("infomationId", id);
		params.put("content", content);
		params.put("parentId", parentId);
		return postAsString(url, params);
	}

	@Override
	public String praiseAnnouncementComment(String id) throws HttpException {
		String url = baseUrl + "/mobile/infomation/supportComment.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// The key is commentId, so the id passed here identifies a comment, not an announcement.
		params.put("commentId", id);
		return postAsString(url, params);
	}

}
