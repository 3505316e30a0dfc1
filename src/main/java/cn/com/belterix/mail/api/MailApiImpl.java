/*
 * Implements MailApi with blocking HTTP POSTs. Each call builds a URL from the configured host and
 * a fixed path, fills a parameter map and posts it with the stored token through a shared
 * HttpUtils. The response is parsed with Gson into a bean, or returned as raw text. Every failure,
 * including network, parse and null-pointer errors, is rethrown as HttpException. The five folder
 * list calls share requestMailList; only the filtered search builds its own path from the mailbox
 * name.
 */
package cn.com.belterix.mail.api;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.bean.FolderUnread;
import cn.com.belterix.mail.bean.GroupAndTeacherTree;
import cn.com.belterix.mail.bean.LevelWithSchool;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.bean.MailListInfo;
import cn.com.belterix.platcontacts.bean.PlatUserInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import http.WebCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 校际邮箱接口实现
 */

public class MailApiImpl implements MailApi {

	/**
	 * Both values are read from Constants when the object is built. buildUrl reads the host again
	 * only if it is null; the token is never read again.
	 */
	private String baseUrl = Constants.leXueHost;
	private String token = Constants.leXueToken;

	private HttpUtils httpUtils;

	public MailApiImpl() {
		// HttpUtils comes from the bean factory by name; postForString fetches it again if it is
		// still null.
		this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	/**
	 * 获取完整的请求url
	 */
	private String buildUrl(String appendStr) {
		if (baseUrl == null) {
			baseUrl = Constants.leXueHost;
		}
		// Plain concatenation, so every path passed in starts with "/".
		return baseUrl + appendStr;
	}

	private String postForString(String url, Map<String, Object> params) throws HttpException {
		// Plain form post with no files and no progress callback.
		return postForString(url, params, null, null, null);
	}

	private String postForString(String url, Map<String, Object> params, LinkedHashMap<String, File> files, LinkedList<String> fileNames,
			WebCallback.SimpleCallback<Object> callback) throws HttpException {

		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
		// Each request passes the token and the application context along with the URL and
		// parameters.
		return httpUtils.httpPostForString(token, AppContext.getInstance(), url, params, files, fileNames, callback);
	}

	@Override
	public List<FolderUnread> getMailFolderUnreadNum() throws HttpException {
		String url = buildUrl("/mail/statAllEmails.do");
		try {
			String data = postForString(url, null);
			Gson gson = new Gson();
			// A TypeToken is needed because a List<FolderUnread>.class does not exist, and without
			// it Gson would not know the element type.
			Type type = new TypeToken<List<FolderUnread>>() {}.getType();
			List<FolderUnread> list = gson.fromJson(data, type);
			return list;
		} catch (Exception e) {
			// Catching Exception also wraps HttpException from postForString and any Gson
			// JsonSyntaxException, so callers handle a single type.
			throw new HttpException(e);
		}
	}

	private ArrayList<MailInfo> requestMailList(String url, int page) throws HttpException {
		Map<String, Object> params = new HashMap<>();
		// The page number is sent as it is given; this method does not check its range.
		params.put("page", page);

		try {
			String data = postForString(url, params);
			Gson gson = new Gson();
			MailListInfo info = gson.fromJson(data, MailListInfo.class);
			// An empty body makes Gson return null. The NullPointerException that follows here is
			// also wrapped as HttpException.
			return info.getMailList();
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public ArrayList<MailInfo> getMailInboxList(int page) throws HttpException {
		return requestMailList(buildUrl("/mail/inbox/queryMailList.do"), page);
	}

	@Override
	public ArrayList<MailInfo> getMailList(boolean unread, boolean attachment, boolean urgent, String attachName,
			String mailbox,
			String fsearch, String sender, String receiver, int page) throws HttpException {
		// The mailbox name is used directly as a path segment, for example inbox, sendbox or
		// garbage, the same segments the fixed list methods use.
		String url = buildUrl("/mail/" + mailbox + "/queryMailList.do ");
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		// Each filter is added only when it is set, so false flags and empty strings never reach
		// the server.
		if (unread) {
			params.put("unread", true);
		}
		if (attachment) {
			params.put("attachment", true);
		}
		if (urgent) {
			params.put("urgent", true);
		}
		if (!TextUtils.isEmpty(attachName)) {
			params.put("attachName", attachName);
		}
		if (!TextUtils.isEmpty(fsearch)) {
			params.put("fsearch", fsearch);
		}
		if (!TextUtils.isEmpty(sender)) {
			params.put("sender", sender);
		}
		if (!TextUtils.isEmpty(receiver)) {
			params.put("receiver", receiver);
		}
		try {
			String data = postForString(url, params);
			Gson gson = new Gson();
			MailListInfo info = gson.fromJson(data, MailListInfo.class);
			return info.getMailList();
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public ArrayList<MailInfo> getMailGroupboxList(int page) throws HttpException {
		return requestMailList(buildUrl("/mail/groupbox/queryMailList.do"), page);
	}

	@Override
	public ArrayList<MailInfo> getMailStarList(int page) throws HttpException {
		return requestMailList(buildUrl("/mail/star/queryMailList.do"), page);
	}

	@Override
	public ArrayList<MailInfo> getMailSendboxList(int page) throws HttpException {
		return requestMailList(buildUrl("/mail/sendbox/queryMailList.do"), page);
	}

	@Override
	public ArrayList<MailInfo> getMailDraftboxList(int page) throws HttpException {
		return requestMailList(buildUrl("/mail/draftbox/queryMailList.do"), page);
	}

	@Override
	public ArrayList<MailInfo> getMailGarbageboxList(int page) throws HttpException {
		return requestMailList(buildUrl("/mail/garbage/queryMailList.do"), page);
	}

	@Override
	public String markMailStar(String ids, boolean isCancel) throws HttpException {
		String url = buildUrl("/mail/star.do");
		Map<String, Object> params = new HashMap<>();
		params.put("ids", ids);
		// Both the id string and the flag are sent as given; this method does not validate them.
		params.put("isCancel", isCancel);
		try {
			return postForString(url, params);
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public String removeMail2Garbage(String ids) throws HttpException {
		String url = buildUrl("/mail/updateMail2Delete.do");
		Map<String, Object> params = new HashMap<>();
		params.put("ids", ids);
		try {
			return postForString(url, params);
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public String deleteMail(String ids) throws HttpException {
		String url = buildUrl("/mail/delete.do");
		Map<String, Object> params = new HashMap<>();
		params.put("ids", ids);
		try {
			return postForString(url, params);
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public String markRead(String ids, boolean isRead) throws HttpException {
		String url = buildUrl("/mail/updateMailReadInfo.do");
		Map<String, Object> params = new HashMap<>();
		params.put("ids", ids);
		// The server expects the key "readed" for the boolean read state.
		params.put("readed", isRead);
		try {
			return postForString(url, params);
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public MailInfo getMailDetail(String id, String mailId) throws HttpException {
		String url = buildUrl("/mail/view.do");
		Map<String, Object> params = new HashMap<>();
		// mailId wins when both are given. If both are empty the request goes out with an empty
		// parameter map.
		if (!TextUtils.isEmpty(mailId)) {
			params.put("mailId", mailId);
		} else if (!TextUtils.isEmpty(id)) {
			params.put("id", id);
		}
		try {
			Gson gson = new Gson();
			String data = postForString(url, params);
    		return gson.fromJson(data, MailInfo.class);	
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public String sendMailReceipt(String id, boolean isSend) throws HttpException {
		String url = buildUrl("/mail/sendReceipt.do");
		Map<String, Object> params = new HashMap<>();
		// The argument is named id here, but it is sent under the key mailFolderId.
		params.put("mailFolderId", id);
		params.put("isSend", isSend);
		try {
			return postForString(url, params);
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public String sendMail(String fileIds, String receiver, String senderType, String subject, String message, String id, String status, String attachment,
			LinkedHashMap<String, File> files, LinkedList<String> fileNames, WebCallback.SimpleCallback<Object> callback) throws HttpException {
		String url = buildUrl("/mail/sendMail.do");
		Map<String, Object> params = new HashMap<>();
		if (!TextUtils.isEmpty(receiver)) {
			params.put("receiver", receiver);
		}
		if (!TextUtils.isEmpty(senderType)) {
			params.put("senderType", senderType);
		}
		if (!TextUtils.isEmpty(id)) {
			params.put("id", id);
		}
		if (!TextUtils.isEmpty(status)) {
			params.put("status", status);
		}
		if (!TextUtils.isEmpty(attachment)) {
			params.put("attachment", attachment);
		}
		if (!TextUtils.isEmpty(fileIds)) {
			params.put("fileIds", fileIds);
		}
		// Unlike the other fields, subject is always put in the map, even when it is null or
		// empty.
		params.put("subject", subject);
		if (!TextUtils.isEmpty(message)) {
			params.put("message", message);
		}
		try {
			// The only call that passes files, file names and a callback through to HttpUtils.
			return postForString(url, params, files, fileNames, callback);
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public LevelWithSchool getDistrictReceiverList(String schoolId) throws HttpException {
		String url = buildUrl("/department/list.do");
		Map<String, Object> params = new HashMap<>();
		// With no schoolId the request has no filter parameter.
		if (!TextUtils.isEmpty(schoolId)) {
			params.put("schoolId", schoolId);
		}
		try {
			Gson gson = new Gson();
			String data = postForString(url, params);
    		return gson.fromJson(data, LevelWithSchool.class);	
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public PlatUserInfo getPlatUserInfo() throws HttpException {
		String url = buildUrl("/authentication/who.do");
		try {
			Gson gson = new Gson();
			String data = postForString(url, null);
    		return gson.fromJson(data, PlatUserInfo.class);	
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public LevelWithSchool getDistrictSchoolList() throws HttpException {
		String url = buildUrl("/department/school.do");
		try {
			Gson gson = new Gson();
			// Sends no parameters; the token passed in postForString is the only context for the
			// request.
			String data = postForString(url, null);
    		return gson.fromJson(data, LevelWithSchool.class);	
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	@Override
	public GroupAndTeacherTree getSchoolReceiverList() throws HttpException {
		String url = buildUrl("/lexue/common/getGroupAndTeacherTree.do");
		
	    if(Constants.SCHOOL_TYPE == CustomVersion.DAXING){
    		// Removes either server context segment from the host and appends the cloudrs path, so
    		// "x/lexueserver" becomes "x/cloudrs/lexue/common/getGroupAndTeacherTreeToCloud.do".
    		// This skips buildUrl, so a null host is not replaced here.
    		url = Constants.leXueHost.replace("/cloudlexueserver", "").replace("/lexueserver", "") + "/cloudrs/lexue/common/getGroupAndTeacherTreeToCloud.do";
	    }
		try {
			Gson gson = new Gson();
			String data = postForString(url, null);
    		return gson.fromJson(data, GroupAndTeacherTree.class);	
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
}
