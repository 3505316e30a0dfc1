/*
 * Implements ContactApi by building URLs under the host's "services/lexin" path, sending them
 * through the shared HttpUtils, and parsing JSON replies with Gson into the beans the interface
 * returns. Every public method calls initBeans first, which fetches the HttpUtils bean once and
 * caches the base URL and the logged-in user's id. Query parameters go either through doGet or
 * straight into HttpUtils.formatUrl, while rename, settings, avatar and most friend calls use
 * POST. Unparseable replies mostly come back as null, and most friend methods wrap transport
 * errors in HttpConnectException.
 */
package cn.com.belterix.contact.api;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.CategoryMembersDTO;
import cn.com.belterix.clover.manager.dto.RelativeContactDto;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.contact.bean.Addfriend;
import cn.com.belterix.contact.bean.ApplyListResult;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.contact.bean.NewFriend;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactApiImpl implements ContactApi {
	/**
	 * Set lazily by initBeans; its null check is also what marks the other two fields as not yet
	 * filled.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	/**
	 * Read once from AppContext and used only by loadContacts; the other methods take a uid
	 * argument or read the id fresh.
	 */
	private String uid;

	/**
	 * Fills all three fields on the first call only, so later calls keep the base URL and user id
	 * captured at that moment.
	 */
	private void initBeans(){
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	@Override
	public String loadContacts() throws HttpException {
		initBeans();
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// The fixed "noTeacher" value reaches the server as a query parameter, because doGet
		// passes non-empty params to formatUrl.
		mapParams.put("version", "noTeacher");
		String url = baseUrl + "/pm/" + uid + "/receivers/group/classify";
		return doGet(url, mapParams);
	}

	@Override
	public ForumDTO createGroupChat(String uid, String fuids) throws HttpException,
			TweetException {
		initBeans();
		// The caller's uid appears twice, in the path and again as a query parameter next to the
		// comma-style fuids list.
		String url = baseUrl + "/forum/user/" + uid + "/create";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("fuids", fuids);
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(url);
		Gson gson = new Gson();
		// Stays null when the body is not valid JSON, because the JsonSyntaxException below is
		// only printed.
		ForumDTO forum = null;
		try {
			forum = gson.fromJson(result, ForumDTO.class);
			// use the forum id as the DTO id
			if (forum != null)
				forum.setId(forum.getForumId());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return forum;
	}

	@Override
	public ForumMemberDTO loadForumInfo(String uid, long id, long fieldId) throws HttpException, TweetException{
		initBeans();//http://host/services/lexin/{{uid}}/forum/{{fid}}/{{groupType}}/data
		// Builds the same prefix as baseUrl by hand; the interface's groupId argument arrives here
		// as uid and becomes the path segment before "/forum".
		String url = httpUtils.getHost() + "services/lexin/" + uid + "/forum/" + id + "/" + fieldId + "/data";
		String result = httpUtils.httpGetForString(url);
		Gson gson = new Gson();
		ForumMemberDTO forumMember = null;
		try {
			forumMember = gson.fromJson(result, ForumMemberDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return forumMember;
	}
	
	@Override
	public AddGroupMemResult forumMemberOperate(String uid, long forumId, String uids, boolean isAdmin, boolean isDelete) throws Exception {
		initBeans();
		String url = baseUrl + "/forum/" + forumId + "/user/" + uid + "/member/operate";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uids", uids);
        params.put("admin", isAdmin);
        params.put("cancel", isDelete);
        // The map values are a String and two booleans, which doGet merges into the query.
        String result = doGet(url, params);
        // A malformed reply is not caught here, so JsonSyntaxException reaches the caller through
        // the throws Exception clause.
        return new Gson().fromJson(result, AddGroupMemResult.class);
	}

	@Override
	public ArrayList<Long> loadForumMemberIds(String uid, long id) throws HttpException, TweetException {
		initBeans();
		ArrayList<Long> uids = null;
		String url = baseUrl + "/forum/" + id + "/user/" + uid + "/member/uid";
		String data = httpUtils.httpGetForString(url);
		// Returns null rather than an empty list when the reply is not JSON.
		if(StringUtils.isJson(data)){
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<Long>>(){}.getType();
			uids = gson.fromJson(data, type);
		}
		return uids;
	}
	
	@Override
	public CategoryMembersDTO loadForumMembers(long forumId, long version) throws HttpException, TweetException {
		initBeans();
		// version is a path segment rather than a query parameter.
		String url = baseUrl + "/forum/" + forumId + "/" + version + "/member";
		String result = httpUtils.httpGetForString(url);
		Gson gson = new Gson();
		CategoryMembersDTO categoryMembersDTO = null;
		try {
			categoryMembersDTO = gson.fromJson(result, CategoryMembersDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return categoryMembersDTO;
	}

	@Override
	public String leaveForum(String uid, long forumId) throws HttpException, TweetException {
		initBeans();
		String url = baseUrl + "/forum/" + forumId + "/user/" + uid + "/cancel";
		// The raw reply is handed back unparsed, so interpreting it is left to the caller.
		return httpUtils.httpGetForString(url);
	}

	@Override
	public MsgResult renameForumName(String uid, long fid, String newName)
			throws HttpException, TweetException {
		initBeans();
		String url = baseUrl + "/forum/" + fid + "/user/" + uid
				+ "/name/update";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", newName);
		// The new name goes as a form parameter; the third argument is passed as null.
		String resultStr = httpUtils.httpPostForString(url, params, null);
		MsgResult result = null;
		try {
			// Any JSON error is swallowed, leaving null for the caller.
			result = new Gson().fromJson(resultStr, MsgResult.class);
		} catch(JsonSyntaxException e) {
		}
		return result;
	}

	@Override
	public Map<String, String> sendForumSetting(String uid, long forumId, long fieldId,
			int set) throws HttpException, TweetException {
		initBeans();
		String url = baseUrl + "/" + uid + "/forum/" + forumId + "/" + fieldId + "/set/update";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("set", set);
        String result = null;
		// Every failure of the POST is caught here, so a transport error ends in a null map
		// instead of the declared exceptions.
		try {
			result = httpUtils.httpPostForString(url, params, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> map = null;
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
        if(null != result){
        	try {
        		map = gson.fromJson(result, type);
        	} catch (JsonSyntaxException e) {
        		e.printStackTrace();
        	}
        }    
        return map;
	}

	@Override
	public boolean changeForumAvatar(String uid, long forumId, String filePath)
			throws HttpException, TweetException {
		initBeans();
		String url = httpUtils.getHost() + "services/lexin/forum/" + forumId + "/avatar/upload";
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		LinkedList<String> fileNames = new LinkedList<String>();
		// An empty path still sends the upload request, only with no attachment.
		if(!StringUtils.isEmpty(filePath)){
			attachments.put(filePath, new File(filePath));
			// The file is keyed by its path but always uploaded under the fixed name
			// "forum_avatar.png".
			fileNames.add("forum_avatar.png");
		}
		String result = httpUtils.httpPostForString(url, null, attachments, fileNames);
		// Gson returns null for an empty body, which is treated as false.
		return Boolean.TRUE.equals(new Gson().fromJson(result, Boolean.class));
	}
	
	@Override
	public List<ContactItem> loadRelativeContacts(String userId) throws HttpException {
		// Created before the request, so an empty body, malformed JSON or an empty array all
		// return an empty list rather than null.
		List<ContactItem> contacts = new ArrayList<ContactItem>();
		initBeans();
		String result = httpUtils.httpGetForString(baseUrl + "/postMessage/essay/" + userId + "/recipient");
		if (!StringUtils.isEmpty(result)) {
			try {
				List<RelativeContactDto> relativeContactDTOs = new Gson().fromJson(result, new TypeToken<List<RelativeContactDto>>(){}.getType()); 
				if (!CollectionUtils.isEmpty(relativeContactDTOs)) {
					for (RelativeContactDto dto : relativeContactDTOs) {
						// Each server DTO is converted with toContact, in the order received.
						ContactItem contact = dto.toContact();
						contacts.add(contact);
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return contacts;
	}

	@Override
	public Result removeFriend(String fuid) throws HttpConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans();
		String userId = appContext.getHost().getId();
		Result result = null;
		// fuid and the user id are sent both in the path and as POST parameters.
		String url = httpUtils.getHost() + "services/lexin" + "/" + userId + "/friend/" + fuid+"/remove";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fuid", fuid);
		params.put("uid", userId);
		String jsonString;
		try {
			jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			// A reply that is not JSON yields null; any exception, including a Gson failure, is
			// rethrown as HttpConnectException.
			if(StringUtils.isJson(jsonString)){
				result = new Gson().fromJson(jsonString, new TypeToken<Result>() {}.getType());
			}		
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public Result postFriendApply(String fuid, String script)
			throws HttpConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans();
		String userId = appContext.getHost().getId();
		Result result = null;
		String url = httpUtils.getHost() + "services/lexin" + "/" + userId + "/friend/" + fuid + "/apply";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fuid", fuid);
		params.put("uid", userId);
		try {
			// The greeting text is URL-encoded as UTF-8 before posting. Because Java always
			// supports UTF-8, the catch branch cannot drop the parameter in practice.
			params.put("script", URLEncoder.encode(script, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String jsonString;
		try {
			jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				result = new Gson().fromJson(jsonString, new TypeToken<Result>() {}.getType());
			}		
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public List<Addfriend> searchUsers(String search)
			throws HttpConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans();
		String userId = appContext.getHost().getId();
		List<Addfriend> result = null;
		String url = httpUtils.getHost() + "services/lexin" + "/" + userId + "/search/users";
		Map<String, Object> params = new HashMap<String, Object>();
		// The search text is posted as given, with the current user id alongside it.
		params.put("search", search);
		params.put("uid", userId);
		String jsonString;
		try {
			jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				result = new Gson().fromJson(jsonString, new TypeToken<List<Addfriend>>() {}.getType());
			}		
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public ApplyListResult getApplyList(String ids) throws HttpConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans();
		String userId = appContext.getHost().getId();
		ApplyListResult result = null;
		String url = httpUtils.getHost() + "services/lexin" + "/u/" + userId + "/apply/list";
		Map<String, Object> params = new HashMap<String, Object>();
		// version=1 is always sent; ids, described in the interface as the first id of the
		// previous fetch, is added only when non-empty.
		params.put("version", 1);
		if(!TextUtils.isEmpty(ids)){
			params.put("ids", ids);
		}	
		String jsonString;
		url = HttpUtils.formatUrl(url, params);
		try {
			// Any exception here is swallowed, so a failed request and a non-JSON reply both give
			// null.
			jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				result = new Gson().fromJson(jsonString, ApplyListResult.class);
			}		
		} catch (Exception e) {
			
		}
		return result;
	}

	@Override
	public String dealFriendApply(String ids, boolean agree) throws HttpConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans();
		String userId = appContext.getHost().getId();
		// Returns the server's raw reply to accepting or rejecting the listed application ids.
		String url = httpUtils.getHost() + "services/lexin" + "/friend/" + userId + "/apply/deel";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ids", ids);
		params.put("agree", agree);
		url = HttpUtils.formatUrl(url, params);
		try {
			return httpUtils.httpGetForString(AppContext.getInstance(), url);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public List<NewFriend> getNewFriends(boolean version, String ids) throws HttpConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans();
		String userId = appContext.getHost().getId();
		// Starts as an empty list, so a non-JSON reply returns empty, while any exception becomes
		// HttpConnectException.
		List<NewFriend> result = new ArrayList<NewFriend>();
		String url = httpUtils.getHost() + "services/lexin" + "/friend/" + userId + "/apply/list";
		Map<String, Object> params = new HashMap<String, Object>();
		// The boolean named first in the interface arrives here as version; when true, it sends
		// version=1.
		if (version) {
			params.put("version", 1);
		}
		if(!TextUtils.isEmpty(ids)){
			params.put("ids", ids);
		}
		String jsonString;
		url = HttpUtils.formatUrl(url, params);
		try {
			jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				result = new Gson().fromJson(jsonString, new TypeToken<List<NewFriend>>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public String handleGroupApply(long id, String applicantId, boolean agree)
			throws HttpException {
		AppContext appContext = AppContext.getInstance();
		initBeans();
		String userId = appContext.getHost().getId();
		// The forum id is used twice, in the path and as the forumId parameter; applicantId is
		// sent under the "uids" key.
		String url = httpUtils.getHost() + "services/lexin" + "/forum/" + id + "/apply/" + userId + "/agree";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("forumId", id);
		params.put("uids", applicantId);
		params.put("agree", agree);
		url = HttpUtils.formatUrl(url, params);
		// HttpException from this call propagates unwrapped, unlike the friend methods above.
		return httpUtils.httpGetForString(url);
	}

	private String doGet(String url, Map<String, Object> params) throws HttpException{
		String s;
		// formatUrl runs only for a non-null, non-empty map; otherwise the URL is sent unchanged.
		// Used by loadContacts and forumMemberOperate.
		if(null != params && params.size() > 0){
			s = HttpUtils.formatUrl(url, params);
		} else {
			s = url;
		}
		return httpUtils.httpGetForString(s);
	}

}
