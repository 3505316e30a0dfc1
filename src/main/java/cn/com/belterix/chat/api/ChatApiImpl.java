/*
 * Sends the chat-related server calls: conversation list, record sync, attachment upload, group
 * and class file sync, and pinning or unpinning a conversation. Each method looks up the
 * "httpUtils" bean and builds a URL from a base address and the current host user's id in
 * AppContext. It then fills a parameter map and either returns an asynchronous OkRequest whose
 * result arrives through the WebCallback, or calls HttpUtils directly. The class keeps no state,
 * so calls need no particular order.
 */
package cn.com.belterix.chat.api;

import android.content.Context;

import cn.com.belterix.chat.bean.XmppDto;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.CollectionUtils;

import com.google.gson.Gson;
import com.tools.HttpUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;
import http.request.OkRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatApiImpl implements ChatApi {

	@Override
	public OkRequest<Boolean> getLastChatHistory(WebCallback<Boolean> callback) {
		// Looked up on every call, as in each method here; getHost() is joined to the path with no
		// slash, so it must end with its own separator.
		HttpUtils util = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		// For user id 42 the path becomes services/lexin/im/42/conversation/list.
		String url = util.getHost() + "services/lexin/im/" + uid + "/conversation/list";
		GetRequestBuilder<Boolean> builder = OkHttpUtils.get();
		OkRequest<Boolean> request = builder
					.url(url)
					.callback(callback)
					.build();
		// Starts the GET without blocking; the Boolean result reaches the caller only through
		// callback.
		return request.asynExecute();
	}

	@Override
	public OkRequest<Boolean> synChatRecord(final String minMesId, final String maxMesId, int mesCount,
			WebCallback<Boolean> callback) {
		
		HttpUtils util = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid =  AppContext.getInstance().getHost().getId();
		String url = util.getHost() + "services/lexin/im/" + uid + "/synchronizationChatRecord";
		// The user id goes into both the path and the parameters; a HashMap keeps null values, so
		// a null minMesId or maxMesId reaches formatUrl as null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid",uid);
		params.put("maxMesId",  maxMesId);
		params.put("minMesId", minMesId);
		params.put("mesCount", mesCount);
		url = HttpUtils.formatUrl(url, params);
		GetRequestBuilder<Boolean> builder = OkHttpUtils.get();
		OkRequest<Boolean> request = builder
				.url(url)
				.callback(callback)
				.build();
		return request.asynExecute();
	}
	
	/**
	 * Uses the same URL and parameters as the callback variant, but returns the response body as a
	 * string; an HttpException propagates unchanged.
	 */
	@Override
    public String synChatRecord(final String minMesId, final String maxMesId,
									int mesCount,String groupId, String toUserId)throws HttpException{
		HttpUtils util = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid =  AppContext.getInstance().getHost().getId();
		String url = util.getHost() + "services/lexin/im/" + uid + "/synchronizationChatRecord";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid",uid);
		params.put("maxMesId",  maxMesId);
		params.put("minMesId", minMesId);
		params.put("mesCount", mesCount);
        url = HttpUtils.formatUrl(url, params);
		try {
			
			return util.httpGetForString(url);
		} catch (HttpException e) {
			throw e;
		}
	}
	
	@Override
	public XmppDto uploadAttachment(XmppMsg xMsg,Context context,WebCallback<Object> callback) throws HttpException,FileNotFoundException {
		HttpUtils util = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid =  AppContext.getInstance().getHost().getId();
		String url = util.getHost() + "services/lexin/resource/user/" + uid + "/upload";
		Map<String, File> attachments = new HashMap<String, File>();
		Map<String, Object> parameters = new HashMap<String, Object>();
		// For type 2 with length 5 the post carries one file keyed by its path plus duration=5;
		// types 1 and 3 send only the file, and any type not listed sends no file and no
		// parameters.
		switch (xMsg.getMessageType()) {
		case 1:
		case 3:
			String filePath = xMsg.getLocalPath();
			File picfile = new File(filePath);
			if (!picfile.exists()) {
				// Missing files fail here, before any network call.
				throw new FileNotFoundException(context.getString(R.string.ex_file_not_found));
			}
			attachments.put(filePath, picfile);
			break;
		case 2:
			String voicePath = xMsg.getLocalPath();
			File file = new File(voicePath);
			if (!file.exists()) {
				throw new FileNotFoundException(context.getString(R.string.ex_file_not_found));
			}
			attachments.put(voicePath, file);
			parameters.put("duration", xMsg.getLength());
			break;
		case 99:// 视频消息：无来源时上传视频文件及时长，否则只上传缩略图
			if(xMsg.getSource() == null) {
				String videoPath = xMsg.getLocalPath();
				file = new File(videoPath);
				if (!file.exists()) {
					throw new FileNotFoundException(context.getString(R.string.ex_file_not_found));
				}
				attachments.put(videoPath, file);
				parameters.put("duration", xMsg.getLength());
				// Leaving here means a video with no source uploads only the video, never the
				// thumbnail.
				break;
			}
			String picPath = xMsg.getThumbPath();
			picfile = new File(picPath);
			if (!picfile.exists()) {
				throw new FileNotFoundException(context.getString(R.string.ex_file_not_found));
			}
			attachments.put(picPath, picfile);
			break;
		default:
			break;
		}
		String result = util.httpPostForString(context, url, parameters, attachments, callback);
		// A null reply string makes Gson return null, so callers must allow a null XmppDto.
		XmppDto dto = new Gson().fromJson(result, XmppDto.class);
		return dto;
	}
	@Override
	public void syncGroupFile(Context context, String forumId, String fieldId,
			List<File> files, WebCallback<Object> callback)
			throws HttpException {
		HttpUtils util  = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid =  AppContext.getInstance().getHost().getId();
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", forumId);
		mapParams.put("uid", uid);
		mapParams.put("fieldId", fieldId);
		// Keeps files in list order; keys are absolute paths, so a file listed twice is sent once.
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		// Long.parseLong throws NumberFormatException for a null or non-numeric forumId or fieldId
		// before any request is made.
		String url = Constants.buildUpLoadGroupFileUrl(util.getHost(),uid,Long.parseLong(forumId),Long.parseLong(fieldId));
		if (!CollectionUtils.isEmpty(files)) {
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}
		// The reply string is dropped; the method itself returns nothing of the response.
		util.httpPostForString(context, url, mapParams, attachments, callback);
	}
	@Override
	public void syncClassFile(Context context, String classIds,
			List<File> files, WebCallback<Object> callback)
			throws HttpException {
		HttpUtils util  = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("classIds", classIds);
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		// Unlike the group variant, the base address comes from SettingManager and the user id
		// appears only in the URL.
		String url = Constants.buildUpLoadFileUrl(SettingManager.getBaseUrl(), AppContext.getInstance().getHost().getId());
		if (!CollectionUtils.isEmpty(files)) {
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}
		util.httpPostForString(context, url, mapParams, attachments, callback);
	}
	@Override
	public String addTopNews(String chatType, long chatTypeId,
			int chatTypeFieldId) throws HttpException {
		HttpUtils util = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid =  AppContext.getInstance().getHost().getId();
		String url = util.getHost() + "services/lexin/u/" + uid + "/chatTop/save";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// The field id is sent only for chatType "group", and the literal-first equals lets a null
		// chatType through; ("group", 7, 3) posts uid, chatTypeFieldId=3, chatType=group,
		// chatTypeId=7.
		if("group".equals(chatType)){
			mapParams.put("chatTypeFieldId", chatTypeFieldId);
		}
		mapParams.put("chatType", chatType);
		mapParams.put("chatTypeId", chatTypeId);
		return util.httpPostForString(url, mapParams);
	}

	@Override
	public String removeTopNews(String id) throws HttpException {
		HttpUtils util = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid =  AppContext.getInstance().getHost().getId();
		// id is put into the path as given and also sent as a parameter.
		String url = util.getHost() + "services/lexin/u/" + uid + "/chatTop/" + id + "/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("id", id);
		return util.httpPostForString(url, mapParams);
	}
	
}
