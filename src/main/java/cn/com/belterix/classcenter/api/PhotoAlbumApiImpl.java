/*
 * Sends the class photo-album requests to the server and returns each raw response body as a
 * string: album lists, picture lists, album create, edit and delete, and picture delete and
 * upload. Every public method first calls initBeans, which fills the shared httpUtils, baseUrl and
 * uid fields once per instance. It then builds a URL from baseUrl and the user id, fills a
 * parameter map and sends it through doGet or one of the two doPost overloads. Any HttpException
 * from the transport is rethrown wrapped in HttpConnectException, so callers catch only that type.
 */
package cn.com.belterix.classcenter.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumApiImpl implements PhotoAlbumApi {

	/**
	 * These three fields are set together by initBeans on first use and reused by later calls on
	 * the same instance; they stay null until some public method has run, so doGet and doPost
	 * cannot be the first calls made.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	@Override
	public String findUploadPictures(Context context, String albumId,
			String description, List<File> files) throws HttpConnectException {
		initBeans(context);
		final String url = baseUrl + "/class/" + uid + "/album/" + albumId + "/upload/photo";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("albumId", albumId);
		// A null or empty description is left out of the request rather than sent as an empty
		// value.
		if(!StringUtils.isEmpty(description)) {
			mapParams.put("description", description);
		}
		// Keyed by absolute path in list order; two files with the same path collapse into one
		// entry, and a null or empty list yields an empty map, so the post carries no attachments.
		LinkedHashMap<String,File> attachments = new LinkedHashMap<String, File>();
		if(!CollectionUtils.isEmpty(files)) {
			for(File file:files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}
		String json;
		try {
			json = doPost(context, url, mapParams, attachments);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	@Override
	public String findPowerAlbumList(Context context)
			throws HttpConnectException {
		initBeans(context);
		final String url = baseUrl + "/" + uid + "/class/album/power/list/new";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		String json;
		try {
			json = doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	@Override
	public String findDeleteAlbum(Context context, String albumId)
			throws HttpConnectException {
		initBeans(context);
		final String url = baseUrl + "/class/" + uid + "/album/albumId/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("albumId", albumId);
		mapParams.put("uid", uid);
		String json;
		try {
			json = doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	@Override
	public String findEditAlbum(Context context, String albumId,
			String power, String name, String description)
			throws HttpConnectException {
		initBeans(context);
		final String url = baseUrl + "/class/" + albumId + "/" + uid + "/album/edit";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		mapParams.put("power", power);
		String json;
		try {
			// Name and description are URL-encoded as UTF-8 before posting, and the broad catch
			// also wraps the encoder's checked exception in HttpConnectException.
			mapParams.put("name", URLEncoder.encode(name,"utf-8"));
			mapParams.put("description", URLEncoder.encode(description,"utf-8"));
			json = doPost(context, url, mapParams);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	@Override
	public String findDeletePictures(Context context, String albumId,
			String moduleTypeId) throws HttpConnectException {
		initBeans(context);
		final String url = baseUrl + "/class/" + uid + "/album/" + albumId + "/photo/delete";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		// The single id is sent under the plural key moduleTypeIds.
		mapParams.put("moduleTypeIds", moduleTypeId);
		String json;
		try {
			json = doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	@Override
	public String findPictures(Context context, String albumId, String page,
			String limit) throws HttpConnectException {
		initBeans(context);
		// This picture listing is the one request here whose URL does not include the user id.
		final String url = baseUrl + "/class/album/" + albumId + "/photo/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("albumId", albumId);
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		String json;
		try {
			json = doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	@Override
	public String findCreatAlbum(Context context, String classId, String power,
			String name, String description) throws HttpConnectException {
		initBeans(context);
		final String url = baseUrl + "/class/" + classId + "/" + uid + "/album/add";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("classId", classId);
		mapParams.put("uid", uid);
		mapParams.put("power", power);
		String json;
		try {
			mapParams.put("name", name);
			mapParams.put("description", description);
			json = doPost(context, url, mapParams);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	@Override
	public String findAlbumList(Context context, String... params)
			throws HttpConnectException {
		initBeans(context);
		final String url = baseUrl + "/class/" + uid + "/album/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// params holds page then limit, plus a third classId only when the build is JXT; for
		// example, a JXT build with {"1","20","c9"} sends classId c9, while other builds read just
		// the first two entries.
		mapParams.put("page", params[0]);
		mapParams.put("limit", params[1]);
		if(Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			mapParams.put("classId",params[2]);
		}
		mapParams.put("id",uid);
		String json;
		try {
			json = doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	@Override
	public String deleteClassAlbum(Context context, String albumId)
			throws HttpConnectException {
		initBeans(context);
		final String url = baseUrl + "/class/" + uid + "/albumId/" + albumId + "/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		String json;
		try {
			json = doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return json;
	}

	/**
	 * The null check on httpUtils makes this run once per instance: the bean is fetched, baseUrl
	 * becomes its host followed by services/lexin, and uid is read from the current host account;
	 * the context argument is not used here.
	 */
	private void initBeans(Context context) {
		if(httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doPost(Context context, String url,
                         Map<String, Object> params, Map<String, File> files) throws HttpException {
		return httpUtils.httpPostForString(context, url, params, files);
	}

	public String doGet(Context context, String url,
                        Map<String, Object> params) throws HttpException {
		// With null or empty params the URL is used unchanged; otherwise the params are merged
		// into it by HttpUtils.formatUrl.
		if(params != null && params.size() > 0) {
			url = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}

	/**
	 * Same post without attachments, passing null for the file map.
	 */
	public String doPost(Context context, String url,
                         Map<String, Object> params) throws HttpException {
		return httpUtils.httpPostForString(context, url, params, null);
	}

}
