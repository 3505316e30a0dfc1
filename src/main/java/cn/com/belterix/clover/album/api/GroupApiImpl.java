/*
 * Calls the server's forum, phrase, user space and organization endpoints and returns whatever
 * String HttpUtils gives back. Every public method first runs initBeans, which loads HttpUtils and
 * baseUrl once and rereads the user id on every call. It then builds a path and a parameter map
 * and sends them through doGet or one of the doPost overloads; forum paths follow
 * baseUrl/forum/{uid}/{forumId}/{fieldId}/... . Most methods turn an HttpException into an
 * AlbumConnectException, but the phrase methods rethrow it unchanged and getOrganization declares
 * it directly.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.lidroid.xutils.http.callback.RequestCallBackHandler;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupApiImpl implements GroupApi {


	/**
	 * Taken from the bean factory on the first initBeans call; while it is null the instance
	 * counts as not yet initialised, so initBeans must run before any doGet or doPost.
	 */
	private HttpUtils httpUtils;
	
	/**
	 * The HttpUtils host followed by services/lexin, fixed once httpUtils is set; every URL built
	 * here starts with it.
	 */
	private String baseUrl;
	
	/**
	 * Id of the AppContext host, reread by every initBeans call and used in both URL paths and
	 * request params.
	 */
	private String uid;


	/**
	 * GETs one page of notices for a forum field; forumId, fieldId and uid go into both the path
	 * and the params, and page and limit are passed as given.
	 */
	@Override
	public String getGroupNotice(Context context, long forumId, long fieldId,
			int page, int limit) throws Exception {
		
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
		mapParams.put("fieldId", fieldId);
		mapParams.put("uid", uid);
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		// For baseUrl B, uid 7, forumId 3 and fieldId 5 this yields B/forum/7/3/5/notice/list.
		String url = new StringBuilder().append(baseUrl)
				.append("/forum/").append(uid).append("/")
				.append(forumId).append("/").append(fieldId).append("/notice/list")
				.toString();
		
		
			try {
				return doGet(context, url, mapParams);
			} catch (HttpException exception) { 
				throw new AlbumConnectException(exception);
			}
	}
	
	/**
	 * Removal is sent as a GET to notice/remove, with ids passed through unchanged as a single
	 * string.
	 */
	@Override
	public String deletGroupNotice(Context context, long forumId, long fieldId,
			String ids) throws Exception {
		
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
		mapParams.put("uid", uid);
		mapParams.put("fieldId", fieldId);
		mapParams.put("ids", ids);
		
		String url = new StringBuilder().append(baseUrl)
				.append("/forum/").append(uid).append("/")
				.append(forumId).append("/").append(fieldId).append("/notice/remove")
				.toString();
		
			try {
				return doGet(context, url, mapParams);
			} catch (HttpException exception) { 
				throw new AlbumConnectException(exception);
			}
	}
	 


	@Override
	public String pubGroupNotice(Context context, long forumId, long fieldId,
			String title, String content,String duration, List<File> files) throws Exception {
		
		initBeans(context);
		
		String url = new StringBuilder().append(baseUrl)
				.append("/forum/").append(uid).append("/").append(forumId)
				.append("/").append(fieldId).append("/notice/save").toString();
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
		mapParams.put("uid", uid);
		mapParams.put("fieldId", fieldId);
		
		// Title, content and duration are each left out of the params when StringUtils.isEmpty
		// reports them empty, so the server gets no key for them rather than a blank value.
		if (!StringUtils.isEmpty(title))
			mapParams.put("title", title);
		
		if (!StringUtils.isEmpty(content))
			mapParams.put("content", content);
		if (!StringUtils.isEmpty(duration))
			mapParams.put("duration", duration);
		// Files are keyed by absolute path in list order, so two entries with the same path
		// collapse into one; when files is reported empty, an empty map is still passed, never
		// null.
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		if (!CollectionUtils.isEmpty(files)) {
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}
		try {
			return doPost(context, url, mapParams, attachments);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * Pages by the two id strings rather than a page number: each is sent only when non-empty, no
	 * page param is sent, and limit is always sent.
	 */
	@Override
	public String getGroupFile(Context context, long forumId, long fieldId,
			int limit,String minIdNotIncludeSelf,String maxIdNotIncludeSelf) throws Exception {
		
		initBeans(context);
		String url = new StringBuilder().append(baseUrl).append("/forum/")
				.append(uid).append("/").append(forumId).append("/")
				.append(fieldId).append("/lib/list").toString();

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
		mapParams.put("uid", uid);
		mapParams.put("fieldId", fieldId);
		mapParams.put("limit", limit);
		if (!StringUtils.isEmpty(minIdNotIncludeSelf))
			mapParams.put("minIdNotIncludeSelf", minIdNotIncludeSelf);
		if (!StringUtils.isEmpty(maxIdNotIncludeSelf))
			mapParams.put("maxIdNotIncludeSelf", maxIdNotIncludeSelf);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * Posts to lib/save with only the three ids as params; with no files it still posts, with an
	 * empty attachment map.
	 */
	@Override
	public String upGroupFile(Context context, long forumId, long fieldId,
			List<File> files) throws Exception {
		initBeans(context);
		String url = new StringBuilder().append(baseUrl).append("/forum/")
				.append(uid).append("/").append(forumId).append("/")
				.append(fieldId).append("/lib/save").toString();

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
		mapParams.put("uid", uid);
		mapParams.put("fieldId", fieldId);
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		if (!CollectionUtils.isEmpty(files)) {
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}
		try {
			return doPost(context, url, mapParams, attachments);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	
	/**
	 * Lists albums at album/list, repeating uid, forumId and fieldId in the params alongside page
	 * and limit.
	 */
	@Override
	public String getGroupAlbum(Context context,
				long forumId,long fieldId,long page, long limit)
				throws AlbumConnectException {
			
		initBeans(context);
		String url = new StringBuilder().append(baseUrl).append("/forum/")
				.append(uid).append("/").append(forumId)
				.append("/").append(fieldId).append("/album/list").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		
		mapParams.put("forumId", forumId);
		mapParams.put("fieldId", fieldId);
		
		mapParams.put("page", page);
		mapParams.put("limit", limit);

		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}	 

	/**
	 * albumId sits between fieldId and photo/list, e.g. B/forum/7/3/5/9/photo/list for albumId 9.
	 */
	@Override
	public String getGroupPic(Context context,
			long forumId,long fieldId ,long albumId, long page, long limit)
			throws AlbumConnectException {
		
		initBeans(context);
		String url = new StringBuilder().append(baseUrl).append("/forum/")
				.append(uid).append("/").append(forumId)
				.append("/").append(fieldId).append("/").append(albumId)
				.append("/photo/list").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		
		mapParams.put("forumId", forumId);
		mapParams.put("fieldId", fieldId);
		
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
	 * Deletion is a GET to album/{albumId}/remove, so it goes through the same URL formatting in
	 * doGet as a read.
	 */
	@Override
	public String groupDeleteAlbum(Context context,
			long forumId,long fieldId ,long albumId)
				throws AlbumConnectException {
			
		initBeans(context);
		String url = new StringBuilder().append(baseUrl).append("/forum/")
				.append(uid).append("/").append(forumId)
				.append("/").append(fieldId).append("/album/").append(albumId).append("/remove")
				.toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
	    
		mapParams.put("forumId", forumId);
		mapParams.put("fieldId", fieldId);
		
		mapParams.put("albumId", albumId);
	
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}	 
	
	
	
	/**
	 * Takes its ids as Strings; albumId is sent under the key id and only when non-empty, while
	 * the path ends in album/save without it.
	 */
	@Override
	public String groupUpPicture(Context context,
			String forumId,String fieldId ,String albumId, String name, String description,
			List<File>files,RequestCallBackHandler callBackHandler)
				throws AlbumConnectException {
			initBeans(context);
			String url = new StringBuilder().append(baseUrl).append("/forum/")
				.append(uid).append("/").append(forumId)
				.append("/").append(fieldId).append("/album/save").toString();
			Map<String, Object> mapParams = new HashMap<String, Object>();
			mapParams.put("forumId", forumId);
			mapParams.put("uid", uid);
			mapParams.put("fieldId", fieldId);
			
			//albumId name description 
		    if(!StringUtils.isEmpty(albumId))
		    	mapParams.put("id", albumId);
		    
			if(!StringUtils.isEmpty(name))
				mapParams.put("name", name);
			
			if(!StringUtils.isEmpty(description))
				mapParams.put("description", description);
				
			LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
			if (!CollectionUtils.isEmpty(files)) {
				for (File file : files) {
					attachments.put(file.getAbsolutePath(), file);
				}
			}
			try {
				// Uses the overload that forwards callBackHandler to HttpUtils.
				return doPost(context, url, mapParams, attachments,callBackHandler);
			} catch (HttpException e) {
				throw new AlbumConnectException(e);
			}
	}
	
	
	/**
	 * All params are sent as given, with no empty check, unlike the optional fields of
	 * groupUpPicture.
	 */
	@Override
	public String groupDelPictures(Context context,
			String forumId,String fieldId ,String albumId, String ids)
				throws AlbumConnectException {
			
		initBeans(context);
		String url = new StringBuilder().append(baseUrl).append("/forum/")
				.append(uid).append("/").append(forumId)
				.append("/").append(fieldId).append("/").append(albumId)
				.append("/photo/remove").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		
		mapParams.put("forumId", forumId);
		mapParams.put("uid", uid);
		mapParams.put("fieldId", fieldId);
		
		mapParams.put("albumId", albumId);
		
		mapParams.put("ids", ids);
		
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}	 
	
	
	
	  
	/**
	 * Sends the same id params as upGroupFile plus ids, by GET to lib/remove.
	 */
	@Override
	public String groupDelFile(Context context,
			String forumId,String fieldId , String ids)
				throws AlbumConnectException {
		initBeans(context);
		String url = new StringBuilder().append(baseUrl).append("/forum/")
				.append(uid).append("/").append(forumId)
				.append("/").append(fieldId).append("/lib/remove").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		
		mapParams.put("forumId", forumId);
		mapParams.put("uid", uid);
		mapParams.put("fieldId", fieldId);
		
		mapParams.put("ids", ids);
		
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}	 

	/**
	 * The path names uid twice and already ends in refresh=true, so null params make doGet send
	 * the URL exactly as built.
	 */
	@Override
	public String freshSinature(Context context) throws Exception {
		initBeans(context);
		String url = new StringBuilder().append(baseUrl).append("/user/")
				.append(uid).append("/space/").append(uid).append("/info?refresh=true").toString();

		try {
			return doGet(context, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * Phrase paths sit under /phrase/{uid} and carry no forum or field ids.
	 */
	@Override
	public String getPhrase(Context context) throws Exception{
		initBeans(context);
		String url = new StringBuilder().append(baseUrl)
				.append("/phrase/")
				.append(uid).append("/list").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			// Rethrown as is, so callers of the phrase methods see HttpException rather than
			// AlbumConnectException.
			throw e;
		}
	}
	@Override
	public String deletePhrase(Context context, String ids) throws Exception{
		initBeans(context);
		String url = new StringBuilder().append(baseUrl)
				.append("/phrase/")
				.append(uid).append("/remove").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("ids", ids);
		
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw e;
		}
	}
	/**
	 * id is sent only when non-empty, and the three-argument doPost sends no files.
	 */
	@Override
	public String savePhrase(Context context, String id, String msg) throws Exception{
		initBeans(context);
		String url = new StringBuilder().append(baseUrl)
				.append("/phrase/")
				.append(uid).append("/save").toString();
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("msg", msg);
		if (!StringUtils.isEmpty(id))
			mapParams.put("id", id);
		
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw e;
		}
	}
	
	
	@Override
	public String getOrganization()throws HttpException{
		
		// initBeans ignores its context, so null is passed; the request itself uses the AppContext
		// instance as its context.
		initBeans(null);
		String url = new StringBuilder().append(baseUrl)
				.append("/pm/")
				.append(uid).append("/teacher/organization").toString();
		
		return doGet(AppContext.getInstance(),url, null);
	}

	/**
	 * The context argument is not used; uid is reread after the first setup so each request picks
	 * up the current host id.
	 */
	private void initBeans(Context context) {
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = new StringBuilder()
					.append(httpUtils.getHost())
					.append("services/lexin").toString();
		}
		uid = AppContext.getInstance().getHost().getId();
	}
	
	/**
	 * Null or empty params leave the URL as built; otherwise the GET uses what formatUrl returns
	 * for url and params.
	 */
	public String doGet(Context context,String url, Map<String, Object> params) throws HttpException{
		String s = (null == params || params.size() <= 0) ?
				  url: httpUtils.formatUrl(url,params);
		return httpUtils.httpGetForString(context,s);
	}
	public String doPost(Context context,String url, Map<String, Object> params, Map<String, File> files) throws HttpException{
		return httpUtils.httpPostForString(context,url, params,files);
	}
	/**
	 * Only groupUpPicture uses this overload.
	 */
	public String doPost(Context context,String url, Map<String, Object> params, Map<String, File> files,RequestCallBackHandler callBackHandler) throws HttpException{
		return httpUtils.httpPostForString(context,url, params,files,callBackHandler);
	}
	/**
	 * Passes null as the files map; only savePhrase calls this form.
	 */
	public String doPost(Context context,String url, Map<String, Object> params) throws HttpException{
		return httpUtils.httpPostForString(context, url, params,null);
	}
 
	

}
