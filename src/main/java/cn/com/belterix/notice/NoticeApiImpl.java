/*
 * Wraps the server's notice HTTP endpoints. Each method builds a URL from the host and
 * "services/lexin", adds query or form parameters, and sends a GET or POST through HttpUtils. It
 * then either returns the raw body or parses it with Gson into beans. Every public call except
 * doGet starts with initBeans, which fills the shared httpUtils, baseUrl and uid fields once and
 * reuses them afterwards. The list loads turn bad JSON or success=false into HttpException, while
 * the vote, read-user and vote-user loads can return null on malformed JSON.
 */
package cn.com.belterix.notice;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.manager.dto.VoteResultDTO;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.notice.bean.NoticeList;
import cn.com.belterix.notice.bean.NoticeVoteUserBean;
import cn.com.belterix.notice.bean.TweetNoticeDTO;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.WebResultHolder;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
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

public class NoticeApiImpl implements NoticeApi{

	/**
	 * Host plus "services/lexin" with no trailing slash, so every path appended to it begins with
	 * "/". It is set together with httpUtils and uid on the first initBeans call.
	 */
	private String baseUrl;
	private HttpUtils httpUtils;
	/**
	 * Logged-in user's id, captured on the first initBeans call and never refreshed. Methods
	 * without a user-id parameter put it in both the path and the query.
	 */
	private String uid;

	@Override
	public void loadSimpleNoticeList(String userId,	Pager<TweetItem> pager, boolean isMyPub, Context context) throws HttpException {
		initBeans(context);
		
		String url;
		
		if (isMyPub) {
			url = httpUtils.getHost() + "services/lexin/clazz/"+userId+"/oneUserNotice/simple/list";
		}else{
			url = httpUtils.getHost() + "services/lexin/clazz/"+userId+"/notice/simple/list";
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("page", pager.getCurrentPage());
		params.put("limit", pager.getRecordsNumber());
		params.put("content", 1);
		url = HttpUtils.formatUrl(url, params);
		
		String result = httpUtils.httpGetForString(context, url);
		ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();
		
		try {
			TypeToken<NoticeList> token = new TypeToken<NoticeList>() {};
			NoticeList notices;
			notices = new Gson().fromJson(result,token.getType());
			if (!notices.isSuccess()) {
				throw new HttpException(notices.getMessage());
			}
			
			List<TweetDTO> retList = notices.getList();
			
			
			// Each DTO becomes a TweetItem whose owner name gets a space and the limit title
			// appended, e.g. owner "A" with limit title "B" shows as "A B". Its read status is
			// copied from the DTO.
			for (TweetDTO stu : retList) {
				TweetItem tweet = stu.toTweetItem();
				tweet.setOwenerName(tweet.getOwenerName()+" " + stu.getLimitTitle());
				tweet.setReadStatus(stu.getReadStatus());
				tweets.add(tweet);
			}
		} catch (JsonSyntaxException e) {
			throw new HttpException(e.getMessage());
		}
		
		pager.setContent(tweets);
	}
	
	@Override
	public List<WebResultHolder> loadSimpleNoticeList(int page, int limit,String search) throws HttpException {
		initBeans(null);
		String url = httpUtils.getHost() + "services/lexin/clazz/"+uid+"/notice/simple/list";
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("page", page);
		params.put("limit", limit);
		try {
			// The term is URL-encoded twice, so "a b" becomes "a+b" and then "a%2Bb". If an
			// encoding is unsupported, the raw term is sent instead.
			params.put("search", URLEncoder.encode(URLEncoder.encode(search, "utf-8"), "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			params.put("search", search);
		}
		params.put("content", 1);
		url = HttpUtils.formatUrl(url, params);
		
		String result = httpUtils.httpGetForString(url);
		List<WebResultHolder> tweets = new ArrayList<WebResultHolder>();
		
		try {
			TypeToken<NoticeList> token = new TypeToken<NoticeList>() {};
			NoticeList notices = new Gson().fromJson(result, token.getType());
			if (!notices.isSuccess()) {
				throw new HttpException(notices.getMessage());
			}
			
			List<TweetDTO> retList = notices.getList();
			for (TweetDTO stu : retList) {
				TweetItem tweet = stu.toTweetItem();
				tweet.setOwenerName(tweet.getOwenerName()+" " + stu.getLimitTitle());
				tweet.setReadStatus(stu.getReadStatus());
				tweets.add(new WebResultHolder(tweet,ResultType.NOTICE));
			}
			
			return tweets;
		} catch (JsonSyntaxException e) {
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public Result deleteNotice(String userId, String noticeId, Context context)
			throws HttpException {
		initBeans(context);
		
		String url = httpUtils.getHost() + "services/lexin/clazz/"+userId+"/notice/remove";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("noticeId", noticeId);
		url = HttpUtils.formatUrl(url, params);
		String json = httpUtils.httpGetForString(context, url);
		// A null response yields null instead of a Result. Otherwise the body is parsed as is, and
		// a parse exception is not caught here.
		return json == null ? null : new Gson().fromJson(json, Result.class);
	}

	@Override
	public String getNoticeClasses(Context context, String id)
			throws HttpConnectException {
		initBeans(context);
		String url = baseUrl + "/clazz/" + uid + "/notice/" +id + "/read/class/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("same", id);
		mapParams.put("uid", uid);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}

	@Override
	public String getNoticeDetail(Context context, String id)
			throws HttpConnectException {
		initBeans(context);
		String url = baseUrl + "/clazz/" + uid + "/notice/simple/" +id + "/detail";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("id", id);
		mapParams.put("title", 1);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e.getMessage());
		}
	}

	@Override
	public String leakPm(String noticeId) throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/clazz/notice/" + noticeId + "/leak/pm";
		return doGet(AppContext.getInstance(),url, null);
	}

	/**
	 * Lazily initialises the shared fields. Only while httpUtils is still null does it look up the
	 * "httpUtils" bean and derive baseUrl and uid, so later calls reuse them. The context argument
	 * is not read.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	/**
	 * Appends params as a query string only when the map is non-null and non-empty; leakPm passes
	 * null and gets the bare URL. It uses httpUtils without initialising it, so initBeans must
	 * have run first.
	 */
	public String doGet(Context context, String url, Map<String, Object> params) throws HttpException {
		String u =  params != null && params.size()>0 ? HttpUtils.formatUrl(url, params) : url;
		return httpUtils.httpGetForString(context, u);
	}

	@Override
	public String getNoticeReceiver() throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/user/" + uid + "/class/user/receivers";
		return doGet(AppContext.getInstance(),url, null);
	}

	@Override
	public Vote vote(String noticeId, String voteId, String answerIds, Context context) throws HttpException, HttpConnectException {
		Vote vote = null;
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/clazz/" + uid + "/save/" + noticeId + "/" + voteId + "/answer";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("id", noticeId);
		params.put("voteId", voteId);
		if (!StringUtils.isEmpty(answerIds)) {
			params.put("answerIds", answerIds);
		}
		String result = httpUtils.httpPostForString(context, url, params, null);
		if(!StringUtils.isJson(result)){
			throw new HttpConnectException(context.getString(R.string.ex_response_illegal));
		}
		try{
			Gson gson = new Gson();
			VoteResultDTO dto = gson.fromJson(result, VoteResultDTO.class);
			if (dto == null) {
				throw new HttpConnectException(context.getString(R.string.ex_response_illegal));
			}
			if(!dto.getSuccess()){
				throw new HttpConnectException(dto.getMessage());
			}
			vote = dto .getVote();
		}catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return vote;
	}
	
	
	
	@Override
	public TweetNoticeDTO loadTweetNotice(String noticeId,Context context) throws HttpException, TweetException{
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/class/notice/" + noticeId + "/read/user/list";
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		TweetNoticeDTO tweetNotice = null;
		try {
			tweetNotice = gson.fromJson(result, TweetNoticeDTO.class);
		} catch (JsonSyntaxException e) {
			
		}
		return tweetNotice;
	}
	/**
	 * 发送回执
	 * */
	@Override
	public String receiptNotification(String uid,String id,Context context) throws HttpException{
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/clazz/"+uid+"/notice/simplt/"+id+"/receipt";
		try {
			return httpUtils.httpGetForString(context, url);
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 发送未读短信通知
	 * */
	@Override
	public String sendUnNotice(String noticeId,String smsType,String uids,Context context) throws HttpException, TweetException {
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/class/notice/"+noticeId+"/"+smsType+"/sms";
		Map<String, Object> params =new HashMap<String, Object>();
		params.put("uids", uids);
		return httpUtils.httpPostForString(context,url,params, null);
	}
	 
	@Override
	public String publishNotification(String userId, String receipt, long dateline, TweetItem twitterInfo,
			List<String> targetList, List<String> optionList, Context context) throws HttpException {
		initBeans(context);
		LinkedList<String> fileNames = new LinkedList<String>();
		Map<String,Object> parameters = new HashMap<String, Object>();
		parameters.put("title", twitterInfo.getTitle());
		parameters.put("content", twitterInfo.getEditorWords());
		parameters.put("receipt", receipt);
		if(dateline>0)
		parameters.put("dateline", dateline);
		StringBuilder receivers = new StringBuilder();
		if (!CollectionUtils.isEmpty(targetList)) {
			
			// Target ids are joined with commas and the trailing comma is removed, e.g. ["a","b"]
			// gives "a,b". The builder is touched only for a non-empty list, so deleteCharAt never
			// runs on an empty builder.
			for (String receiverId : targetList) {
				receivers.append(receiverId).append(",");
			}
			
			receivers.deleteCharAt(receivers.length() - 1);
			parameters.put("permissions", receivers);
		}
		List<FoxBitmap> pictures = twitterInfo.getPictures();
		// LinkedHashMap keeps attachments in insertion order, pictures first and then the voice
		// clip, which is the same order in which fileNames is filled.
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		if (!CollectionUtils.isEmpty(pictures)) {
			for (FoxBitmap pic : pictures) {
				attachments.put(pic.getUri(), new File(pic.getUri()));
				// Each file name is the attachment object's string form with all spaces removed.
				fileNames.add(pic.obj.toString().replaceAll(" ", ""));
			}
		}
		FoxAudio voice = twitterInfo.getVoice();
		if (voice != null) {
			attachments.put(voice.getUri(), new File(voice.getUri()));
			parameters.put("duration",voice.getLength());
			fileNames.add(voice.obj.toString().replaceAll(" ", ""));
		}
		if (!CollectionUtils.isEmpty(optionList)) {
			parameters.put("receiptVotes", TextUtils.join(",", optionList));
		}
		String url = httpUtils.getHost()+ "services/lexin/class/notice/"+userId+"/publish";
		String json = httpUtils.httpPostForString(context, url,parameters,attachments,fileNames);
		// Strips the outer brackets of a bracketed reply: "[123]" has end 4 and becomes "123".
		// With "[]" (end 1) or no ']' at all (end -1), the body is returned unchanged.
		int end = json.indexOf("]");
		if(end>1){
			json = json.substring(1, end);
		}
		return json;
	}

	@Override
	public String adminPublishNotification(String userId, boolean certify, long dateline, TweetItem notice, List<String> receiversList, String type, String roles, String schoolId, Context context) throws HttpException {
		initBeans(context);
		LinkedList<String> fileNames = new LinkedList<String>();
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("title", notice.getTitle());
		params.put("content", notice.getEditorWords());
		params.put("roles",roles);
		if(!StringUtils.isEmpty(type)){
			params.put("name",type);
		}
		params.put("authTeacher",certify ? 1 : 0);
		if(!StringUtils.isEmpty(schoolId)){
			params.put("campusIds",schoolId);
		}
		if(dateline>0)
			params.put("dateline", dateline);
		StringBuilder receivers = new StringBuilder();
		if (!CollectionUtils.isEmpty(receiversList)) {
			for (String receiver : receiversList) {
				receivers.append(receiver).append(",");
			}
			receivers.deleteCharAt(receivers.length() - 1);
			params.put("receivers", receivers);
		}
		List<FoxBitmap> pictures = notice.getPictures();
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		if (!CollectionUtils.isEmpty(pictures)) {
			for (FoxBitmap pic : pictures) {
				attachments.put(pic.getUri(), new File(pic.getUri()));
				fileNames.add(pic.obj.toString().replaceAll(" ", ""));
			}
		}
		FoxAudio voice = notice.getVoice();
		if (voice != null) {
			attachments.put(voice.getUri(), new File(voice.getUri()));
			params.put("duration",voice.getLength());
			fileNames.add(voice.obj.toString().replaceAll(" ", ""));
		}
		String url = httpUtils.getHost() + "services/lexin/admin/"+userId+"/notice/publish";
		return httpUtils.httpPostForString(context, url, params, attachments, fileNames);
	}

	@Override
	public NoticeVoteUserBean loadNoticeVoteUser(Context context, String id,String voteAnswerId) throws HttpException {
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/clazz/notice/"+ id + "/answer/user/list";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("voteAnswerId", voteAnswerId);
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		Type type = new TypeToken<NoticeVoteUserBean>() {}.getType();
		NoticeVoteUserBean noticeUsers = null;
		try {
			noticeUsers = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return noticeUsers;
	}
}
