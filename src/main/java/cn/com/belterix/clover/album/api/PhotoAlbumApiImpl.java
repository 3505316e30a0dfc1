/*
 * Sends album and course requests to the remote service and returns each raw response body as a
 * string. Every public operation first calls initBeans. On the first call it fetches the shared
 * HTTP helper and caches the base URL and current user id in fields that later calls reuse. Each
 * operation then builds a URL path and a parameter map and sends them through one of two routes.
 * doGet appends the parameters to the query string, and the doPost overloads hand them to the
 * helper as a body, with optional files. Any HttpException is rethrown wrapped in
 * AlbumConnectException; the create and edit calls wrap any exception at all.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人相册接口
 */
public class PhotoAlbumApiImpl implements PhotoAlbumApi{

	/**
	 * Null until initBeans first runs; its non-null state is the only marker that baseUrl and uid
	 * have been set.
	 */
	private HttpUtils	httpUtils;
	private String baseUrl;
	/**
	 * The current user's id, read once from the application host and placed into most request
	 * paths and parameters.
	 */
	private String uid;


	@Override
	public String findPowerAlbumList(Context context)
			throws AlbumConnectException {
		// Must come before the URL is built, since baseUrl and uid are null until the first
		// initBeans call.
		initBeans(context);
		// 获取权限相册列表
		String url = baseUrl + "/" + uid + "/class/album/power/list/new";
		// doGet appends every map entry to the query string, so the uid ends up both in the path
		// and in the query.
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	@Override
	public String findUploadPictures(Context context, String albumId,
			String description, List<File> picture)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + uid + "/album/"+albumId+"/upload/photo";
		Map<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put("albumId", albumId);
		// A null or empty description is left out of the map entirely rather than sent as an empty
		// value.
		if(!StringUtils.isEmpty(description)){
			mapParams.put("description", description);
		}
		// LinkedHashMap keeps the files in list order; keys are absolute paths, so the same file
		// listed twice collapses into one entry.
		Map<String,File> fileParams = new LinkedHashMap<String, File>();
		// A null or empty list still sends the post, just with an empty file map.
		if(!CollectionUtils.isEmpty(picture)){
			for(File file : picture){
				fileParams.put(file.getAbsolutePath(), file);
			}
		}
		try {
			return doPost(context, url, mapParams, fileParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	/**
	 * 新建相册
	 */
	@Override
	public String findCreatAlbum(Context context,String classId,String power, String albumName,
			String description) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + classId + "/" + uid + "/album/add";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("classId", classId);
		mapParams.put("uid", uid);
		mapParams.put("power", power);
		try {
			// Name and description are percent-encoded as UTF-8 before going into the body; a null
			// value makes encode throw, and the broad catch turns that into AlbumConnectException
			// as well.
			mapParams.put("name", URLEncoder.encode(albumName, "utf-8"));
			mapParams.put("description",URLEncoder.encode(description, "utf-8"));
			return doPost(context, url, mapParams);
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * 编辑相册
	 */
	@Override
	public String findEditAlbum(Context context, String albumId, String power,
			String albumName, String description) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + albumId + "/" + uid + "/album/edit";
	
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		mapParams.put("power", power);
		try {
			// Same encoding as album creation: a null name or description fails here and is
			// wrapped by the catch below.
			mapParams.put("name", URLEncoder.encode(albumName, "utf-8"));
			mapParams.put("description",URLEncoder.encode(description, "utf-8"));
			return doPost(context, url, mapParams);
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * 删除相册
	 */
	@Override
	public String findDeleteAlbum(Context context, String albumId)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + uid + "/album/" + "albumId" + "/remove";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("albumId", albumId);
		mapParams.put("uid", uid);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	/**
	 * 删除图片
	 */
	@Override
	public String findDeletePictures(Context context, String albumId,String moduleTypeId) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + uid + "/album/" + albumId
				+ "/photo/delete";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		// A single string is sent under the key moduleTypeIds; the caller decides how several ids
		// are packed into it.
		mapParams.put("moduleTypeIds", moduleTypeId);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * 分页获取相册图片列表
	 */
	@Override
	public String findPictures(Context context, String albumId, String page,
			String limit) throws AlbumConnectException {
		initBeans(context);
		// This path carries only the album id, not the user id.
		String url = baseUrl + "/class/album/" + albumId + "/photo/list";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("albumId", albumId);
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	/**
	 * 个人相册列表
	 */
	@Override
	public String findAlbumList(Context context,String... params) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + uid + "/album/list";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		// params must hold at least two values, page then limit; fewer throws
		// ArrayIndexOutOfBoundsException before any request is made.
		mapParams.put("page", params[0]);
		mapParams.put("limit", params[1]);
		mapParams.put("id",uid );
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * 删除班级相册
	 */
	@Override
	public String deleteClassAlbum(Context context, String albumId)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + uid + "/albumId/" + albumId
				+ "/remove";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	/**
	 * Lazy setup shared by every operation. While httpUtils is null, it looks up the helper bean,
	 * sets baseUrl to the helper's host plus a fixed service path, and captures the user id. Later
	 * calls change nothing, so a host or user switch after the first call is not seen by this
	 * instance.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	/**
	 * Post that can carry files: passes the form fields and the file map straight to the helper.
	 */
	public String doPost(Context context, String url, Map<String, Object> params, Map<String, File> fileParams) throws HttpException {
		return httpUtils.httpPostForString(context, url, params, fileParams);
	}

	/**
	 * Parameters are added through formatUrl only when the map is non-empty; a null or empty map
	 * sends the URL unchanged.
	 */
	public String doGet(Context context, String url, Map<String, Object> params) throws HttpException {
		if (params != null && params.size() > 0)
			url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(context, url);
	}
	/**
	 * Plain form post that passes null for the file map.
	 */
	public String doPost(Context context, String url, Map<String, Object> params) throws HttpException {
		return httpUtils.httpPostForString(context, url, params, null);
	}

	/**
	 * 课程列表
	 */
	@Override
	public String findCourseList(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/global/micro/course/" + uid + "/list";
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		// Same page-then-limit convention as findAlbumList; the user id goes only into the path,
		// not the query.
		mapParams.put("page", params[0]);
		mapParams.put("limit", params[1]);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	
}
