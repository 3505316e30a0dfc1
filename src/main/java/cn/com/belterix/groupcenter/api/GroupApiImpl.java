/*
 * Builds REST URLs under one base path and sends each request through a shared HttpUtils bean,
 * returning the response body as a String. Every public method first calls initBeans, which looks
 * up the bean and base URL once and re-reads the current user id on every call. Reads and deletes
 * go through doGet, which appends the parameter map to the URL as a query string; searchGroup and
 * the save and upload calls go through doPost, optionally with file attachments. The group-scoped
 * calls rewrap HttpException as HttpConnectException, while the phrase, organization, search and
 * apply calls let HttpException propagate as it is.
 */
package cn.com.belterix.groupcenter.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;

import http.WebCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级圈 api 接口实现
 * 班级通知、班级相册、班级文件
 */
public class GroupApiImpl implements GroupApi {

    /**
     * Looked up lazily by initBeans; while it is null, the next call does the one-time bean
     * lookup.
     */
    private HttpUtils httpUtils;

    /**
     * Host of httpUtils followed by "services/lexin", set only together with httpUtils, so it is
     * not recomputed once the bean exists.
     */
    private String baseUrl;

    /**
     * Current host user's id, refreshed on each initBeans call and used both as a path segment and
     * as the uid parameter.
     */
    private String uid;


	/**
	 * orgId is sent as forumId and fills the first id segment, and forumId is sent as fieldId and
	 * fills the second; e.g. orgId 7 and forumId 3 give ".../forum/{uid}/7/3/notice/list" with
	 * forumId=7 and fieldId=3 in the query.
	 */
	@Override
	public String getGroupNotice(Context context,long orgId,long forumId, int page, int limit) throws Exception {
		// Must come before the URL is built, since it sets baseUrl and uid; on a first call they
		// would otherwise still be null.
		initBeans(context);

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", orgId);
		mapParams.put("fieldId", forumId);
        mapParams.put("uid",uid);
        mapParams.put("page", page);
		mapParams.put("limit", limit);

		String url = baseUrl + "/forum/" + uid
				+ "/"+orgId+"/"+forumId
				+ "/notice/list";
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			// Rewrapped so callers of the group calls see one exception type for request failures.
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String deletGroupNotice(Context context, long forumId, long orgId, String ids) throws Exception{
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
        mapParams.put("uid",uid);
        mapParams.put("fieldId", orgId);
		mapParams.put("ids", ids);

		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+orgId
				+ "/notice/remove";
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String pubGroupNotice(Context context, long forumId, long orgId, String title, String content,
								String duration, List<File> files)  throws Exception {
		initBeans(context);
		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+orgId+"/notice/save";
		Map<String, Object> mapParams = new HashMap<String, Object>();

		mapParams.put("forumId", forumId);
        mapParams.put("uid",uid);
		mapParams.put("fieldId", orgId);
		
		// Empty title, content or duration are left out of the form rather than sent blank.
		if(!StringUtils.isEmpty(title)){
			mapParams.put("title", title);
		}
		
		if(!StringUtils.isEmpty(content)){
			mapParams.put("content", content);
		}
		
		if(!StringUtils.isEmpty(duration)){
			mapParams.put("duration", duration);
		}

		// LinkedHashMap keeps the list's order; keys are absolute paths, so two entries for the
		// same path collapse into one attachment.
		Map<String, File> attachments = new LinkedHashMap<String, File>();
		// With no files the attachment map stays empty and the post carries only the form fields.
		if (!CollectionUtils.isEmpty(files)) {
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}

		try {
			return doPost(context, url, mapParams, attachments);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String getGroupFile(Context context, long forumId, long orgId, int limit, String min, String max) throws Exception {
		initBeans(context);
		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+orgId+"/lib/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();

		mapParams.put("forumId", forumId);
        mapParams.put("uid",uid);
		mapParams.put("fieldId", orgId);
		mapParams.put("limit", limit);

        // Each bound is sent only when non-empty, under a key marking that the given id itself is
        // excluded.
        if(!StringUtils.isEmpty(min)){
			mapParams.put("minIdNotIncludeSelf", min);
		}
		if(!StringUtils.isEmpty(max)){
			mapParams.put("maxIdNotIncludeSelf", max);
		}

		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String upGroupFile(Context context, long forumId, long orgId, List<File> files) throws Exception {
		initBeans(context);
		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+orgId+"/lib/save";
		Map<String, Object> mapParams = new HashMap<String, Object>();

		mapParams.put("forumId", forumId);
		mapParams.put("uid",uid);
		mapParams.put("fieldId", orgId);

		Map<String, File> attachments = new LinkedHashMap<String, File>();
		if (!CollectionUtils.isEmpty(files)) {
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}

		try {
			return doPost(context, url, mapParams, attachments);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String getGroupAlbum(Context context, long forumId, long orgId, long page, long limit) throws HttpConnectException {
		initBeans(context);
		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+orgId+"/album/list";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		mapParams.put("forumId", forumId);
		mapParams.put("fieldId", orgId);
		mapParams.put("page", page);
		mapParams.put("limit", limit);

		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String getGroupPic(Context context, long forumId, long orgId, long albumId, long page, long limit) throws HttpConnectException {
		initBeans(context);
		// albumId is a path segment ahead of "/photo/list" and is also repeated as a query
		// parameter.
		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+orgId+"/"+albumId+"/photo/list";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		mapParams.put("forumId", forumId);
		mapParams.put("fieldId", orgId);
		mapParams.put("albumId", albumId);
		mapParams.put("page", page);
		mapParams.put("limit", limit);

		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String groupDeleteAlbum(Context context, long forumId, long orgId, long albumId) throws HttpConnectException {
		initBeans(context);
		// The album id sits inside the path between "album" and "remove", and the request is sent
		// as a GET.
		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+orgId+"/album/"+albumId+"/remove";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		mapParams.put("forumId", forumId);
		mapParams.put("fieldId", orgId);
		mapParams.put("albumId", albumId);

		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String groupUpPicture(Context context, String forum, String org, String album, String title, String description, List<File> files, WebCallback<Object> callback) throws HttpConnectException {
		initBeans(context);
		String url = baseUrl + "/forum/" + uid + "/"+forum+"/"+org+"/album/save";
		Map<String, Object> mapParams = new HashMap<String, Object>();

		mapParams.put("forumId", forum);
		mapParams.put("uid",uid);
		mapParams.put("fieldId", org);
		if(!StringUtils.isEmpty(album)){
			mapParams.put("id", album);
		}
		if(!StringUtils.isEmpty(title)){
			mapParams.put("name",title);
		}
		if(!StringUtils.isEmpty(description)){
			mapParams.put("description",description);
		}

		Map<String, File> attachments = new LinkedHashMap<String, File>();
		if (!CollectionUtils.isEmpty(files)) {
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}

		try {
			// Calls httpUtils directly instead of doPost, because only this overload takes the
			// callback.
			return httpUtils.httpPostForString(context, url, mapParams, attachments, callback);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String groupDelPictures(Context context, String forumId, String fieldId, String albumId, String ids) throws HttpConnectException {
		initBeans(context);
		// Both fieldId and albumId become path segments, so the photo list and removal share the
		// same album prefix.
		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+fieldId+"/"+ albumId+"/photo/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
		mapParams.put("uid",uid);
		mapParams.put("fieldId", fieldId);
		mapParams.put("albumId", albumId);
		mapParams.put("ids", ids);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String groupDelFile(Context context, String forumId, String fieldId, String ids) throws HttpConnectException {
		initBeans(context);
		// Unlike photo removal, no album segment appears; the path ends at the field id and
		// "/lib/remove".
		String url = baseUrl + "/forum/" + uid + "/"+forumId+"/"+fieldId+ "/lib/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
		mapParams.put("uid",uid);
		mapParams.put("fieldId", fieldId);
		mapParams.put("ids", ids);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String freshSinature(Context context) throws Exception {
		initBeans(context);
		// uid appears twice, and the refresh flag is part of the URL itself; with null params
		// doGet leaves the URL untouched.
		String url = baseUrl + "/user/" + uid + "/space/"+uid+"/info?refresh=true";
		try{
			return doGet(context,url,null);
		}catch (HttpException e){
			throw new HttpConnectException(e);
		}
	}

	@Override
	public String getPhrase(Context context) throws Exception {
		initBeans(context);
		String url = baseUrl + "/phrase/" + uid + "/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			// Rethrown unchanged, so phrase callers receive HttpException rather than
			// HttpConnectException.
			throw e;
		}
	}

	@Override
	public String deletePhrase(Context context, String ids) throws Exception {
		initBeans(context);
		String url = baseUrl + "/phrase/" + uid + "/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		mapParams.put("ids",ids);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw e;
		}
	}

	@Override
	public String savePhrase(Context context, String id, String msg) throws Exception{
		initBeans(context);
		String url = baseUrl + "/phrase/" + uid + "/save";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		mapParams.put("msg",msg);
		// Without an id the request carries only uid and msg.
		if(!StringUtils.isEmpty(id)){
			mapParams.put("id",id);
		}
		try{
			// The three-argument doPost sends no attachments.
			return doPost(context,url,mapParams);
		}catch (HttpException e){
			throw e;
		}
	}


	@Override
	public String getOrganization() throws HttpException {
		// initBeans reads the user from AppContext, so a null context is accepted here.
		initBeans(null);
		String url = baseUrl + "/pm/" + uid + "/teacher/organization";
		Map<String,Object> params = new HashMap<>();
		// version is fixed at 1, and the request goes out with the AppContext instance as its
		// context.
		params.put("version",1);
		return doGet(AppContext.getInstance(),url,params);
	}

	@Override
	public String searchGroup(String content, int page, int limit) throws HttpException {
		initBeans(null);
		String url = baseUrl + "/forum/" +uid+"/search";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		mapParams.put("search", content);
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		// Search is posted rather than fetched, with a null context.
		return doPost(null, url, mapParams);
	}

	@Override
	public String applySubmit(String forumId, String script) throws HttpException {

		initBeans(null);
		// Here the forum id comes right after "/forum/" and uid after "/apply/", unlike the
		// uid-first paths used elsewhere.
		String url = baseUrl + "/forum/" +forumId+"/apply/"+uid+"/submit";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		mapParams.put("forumId", forumId);
		try {
			// The script is URL-encoded before it enters the map; UTF-8 is a charset every Java
			// platform must support, so the catch branch does not run in practice.
			mapParams.put("script", URLEncoder.encode(script,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return doPost(null, url, mapParams);
	}

	/**
	 * The bean lookup and baseUrl run only while httpUtils is null, but uid is refreshed on every
	 * call so a change of logged-in host is picked up.
	 */
	private void initBeans(Context context) {
		if(httpUtils==null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
		}
        // getHost() must return a host here, since getId() is called on it directly.
        uid =  AppContext.getInstance().getHost().getId();
	}

    /**
     * With null or empty params the URL is sent unchanged; otherwise HttpUtils.formatUrl adds the
     * parameters, and the context is not passed on to the GET.
     */
    public String doGet  (  Context context, String  url, Map<String, Object> params)
            throws HttpException
    {
        if (params != null && params.size() > 0) {
            url = HttpUtils.formatUrl(url, params);
        }
        return httpUtils.httpGetForString(url);
    }

    /**
     * Passes the form fields and attachment map straight to httpPostForString.
     */
    public String doPost  (  Context context, String  url, Map<String, Object> params, Map<String, File> files)
            throws HttpException
    {
        return httpUtils.httpPostForString(context,url, params, files);
    }

    /**
     * Same post with null in place of the attachment map, for requests that upload no files.
     */
    public String doPost(Context context,String url,Map<String, Object> params) throws HttpException {
        return httpUtils.httpPostForString(context,url,params,null);
    }


}
