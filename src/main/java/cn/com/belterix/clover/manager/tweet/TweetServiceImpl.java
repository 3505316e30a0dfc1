/*
 * Implements TweetService as a thin HTTP client over a REST backend. Each method builds a URL from
 * httpUtils.getHost() and a path with ids spliced in, optionally adds query parameters through
 * httpUtils.formatUrl, and sends a GET or a form or multipart POST. The response text is then
 * mapped into DTOs with Gson or org.json. Every public method calls init before building its
 * request, which lazily fetches the shared httpUtils and cacheUtilsForTweet beans. Paged loaders
 * write their items into the caller's Pager instead of returning them, and loadTweets also
 * refreshes a stored refresh date and the update map held by AppContext.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.notice.bean.NoticeList;
import cn.com.belterix.tweet.entity.TweetList;
import cn.com.belterix.clover.manager.dto.CategoryExamDTO;
import cn.com.belterix.clover.manager.dto.CategoryMembersDTO;
import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.exam.bean.ExamStds;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.clover.manager.dto.HomeworkDTO;
import cn.com.belterix.clover.manager.dto.NewSiftDTO;
import cn.com.belterix.clover.manager.dto.PmClassifyDTO;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.manager.dto.RelateMeDTO;
import cn.com.belterix.clover.manager.dto.RelayResultDto;
import cn.com.belterix.clover.manager.dto.ServerResult;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.notice.bean.TweetNoticeDTO;
import cn.com.belterix.clover.manager.dto.TweetSiftDTO;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.clover.manager.dto.UpdateData;
import cn.com.belterix.clover.manager.dto.VoteResultDTO;
import cn.com.belterix.weike.bean.WeiKeCommentDTO;
import cn.com.belterix.weike.bean.WeiKeRespondCommDTO;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.TweetItemDetial;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import cn.com.belterix.util.LogUtils;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.CacheUtils;
import com.tools.ExceptionUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance holds no user identity of its own: user ids arrive as arguments, or in loadTweets
 * and loadExamStds they are read from the AppContext host. Apart from the two lazily looked-up
 * beans and one Gson, the class keeps no fields.
 */
public class TweetServiceImpl implements TweetService {

	public static final String TAG = "Clover-TweetServiceImpl";

	/**
	 * Both bean fields stay null until init runs, and every public method calls init before it
	 * uses them. Once filled, they are never reset.
	 */
	private HttpUtils httpUtils;
	private CacheUtils cacheUtilsForTweet;

	/**
	 * Shared Gson with default settings, used by the feed, notice, publish, relay and findTweetBy
	 * parsers. Other methods create a new Gson per call, which with default settings parses the
	 * same way.
	 */
	private Gson gsonNormal = new Gson();

	/**
	 * The ctx argument is not read: beans are looked up by name in BeanFactoryProxy. Only
	 * httpUtils is tested, so both fields are assigned together on the first call and every later
	 * call returns at once.
	 */
	private void init(Context ctx) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			cacheUtilsForTweet = (CacheUtils) BeanFactoryProxy
					.getBean("cacheUtilsForTweet");
		}
	}

	/**
	 * Loads one page of the home feed for the current host user and returns it as TweetItems. As
	 * side effects it stores the server's update time in shared preferences and rebuilds the
	 * update map held by AppContext from the first returned entry.
	 */
	@Override
	public List<TweetItem> loadTweets(String preId, String nextId,
			long dateline, int limit, Tweet.TweetType type) throws HttpException,
			TweetException {
		// init ignores its argument, so null is passed here. The user id comes from the AppContext
		// singleton's host rather than from a parameter.
		init(null);
		AppContext context = AppContext.getInstance();
		String userId = context.getHost().getId();
		ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();

		String url;
		// A non-null type picks the endpoint ending in /list/1, and the filter parameter is added
		// further down. A null type picks the /list/1/new endpoint and sends no filter.
		if (type != null) {
			url = new StringBuilder()
					.append(httpUtils.getHost())
					.append("services/lexin/feed/")
					.append(userId)
					.append("/list/1").toString();
		} else {
			url = new StringBuilder()
					.append(httpUtils.getHost())
					.append("services/lexin/feed/")
					.append(userId)
					.append("/list/1/new")
					.toString();
		}
		// The paging cursors are exclusive bounds: preId becomes minIdNotIncludeSelf and nextId
		// becomes maxIdNotIncludeSelf, each only when non-empty, and a dateline of -1 means no
		// dateline. For example, preId "100", an empty nextId, limit 20, dateline -1 and a null
		// type send limit=20, minIdNotIncludeSelf=100 and noHtml=1.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		if (!StringUtils.isEmpty(preId))
			params.put("minIdNotIncludeSelf", preId);
		if (!StringUtils.isEmpty(nextId))
			params.put("maxIdNotIncludeSelf", nextId);
		if (type != null)
			params.put("filter", type.getTypeParam());
		if (dateline != -1)
			params.put("dateline", dateline);
		params.put("noHtml", 1);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);

		ExceptionUtils exceptionUtils = (ExceptionUtils) BeanFactoryProxy
				.getBean("exceptionUtils");
		// For a body that is not JSON, a TweetException whose message is the raw response text
		// goes to exceptionUtils.saveErrorLog. The caller then receives a separate TweetException
		// built from the ex_response_illegal resource, so the raw text is only in the log.
		if (!StringUtils.isJson(result)) {
			String info = context.getString(R.string.ex_response_illegal)
					+ ":" + result;
			if (info == null)
				result = "";
			TweetException e = new TweetException(result);
			exceptionUtils.saveErrorLog(e);
			throw new TweetException(R.string.ex_response_illegal, context);
		}
		try {
			// The JSON must be a bare array of TweetDTO. Entries with an empty id are skipped
			// before conversion, so the returned list can be shorter than the server's array.
			List<TweetDTO> retList = gsonNormal.fromJson(result,
					new TypeToken<List<TweetDTO>>() {
					}.getType());
			for (TweetDTO stu : retList) {
				if (!StringUtils.isEmpty(stu.getId()))// 跳过没有 id 的条目
					tweets.add(stu.toTweetItem());
			}
			// Only the first DTO's update time and update data are read. With an empty array,
			// updateTime stays -1 and the stored key_refresh_date is left unchanged.
			long updateTime = -1;
			List<UpdateData> updateDatas = null;
			if (retList.size() > 0) {
				updateTime = retList.get(0).getUpdateTime();
				updateDatas = retList.get(0).getUpdateData();
			}
			if (updateTime != -1)
				getSharedPreferences()
						.put("key_refresh_date", Long.valueOf(updateTime));
			// The shared update map is cleared on every parse that reaches this point, even when
			// the first entry carries no update data. Afterwards it holds only entries from this
			// load, keyed by UpdateData id, and a repeated id keeps the last one.
			Map<String, UpdateData> updateDataMaps = AppContext.getInstance()
					.getUpdataMaps();
			updateDataMaps.clear();
			if (!CollectionUtils.isEmpty(updateDatas)) {
				for (UpdateData updateData : updateDatas) {
					updateDataMaps.put(updateData.getId(), updateData);
				}
			}
			return tweets;
		} catch (Exception e) {
			exceptionUtils.saveErrorLog(e);
		}
		return tweets;
	}

	/**
	 * Loads one page of items that mention the user. The page number is a path segment, and no
	 * limit or other query is sent.
	 */
	@Override
	public void loadTweetsOfAtMe(String userId, Pager<TweetItem> pager,
			Context context) throws HttpException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/relative/").append(userId)
				.append("/message/").append(pager.getCurrentPage()).toString();
		String result = httpUtils.httpGetForString(context, url);
		ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			// Each converted item gets an empty title before it is added. On malformed JSON the
			// stack trace is printed and the pager still receives the empty list, replacing its
			// previous content.
			List<TweetDTO> retList = gsonNormal.fromJson(result,
					new TypeToken<List<TweetDTO>>() {
					}.getType());
			for (TweetDTO stu : retList) {
				TweetItem tweet = stu.toTweetItem();
				tweet.setTitle("");
				tweets.add(tweet);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		pager.setContent(tweets);

	}

	/**
	 * Loads one page of comment messages for the user, with the page number in the path like
	 * loadTweetsOfAtMe.
	 */
	@Override
	public void loadTweetsOfComment(String userId, Pager<TweetItem> pager,
			Context context) throws HttpException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/comment/").append(userId)
				.append("/message/").append(pager.getCurrentPage()).toString();
		
		String result = httpUtils.httpGetForString(context, url);
		ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			// Here setContent sits inside the try. So, unlike loadTweetsOfAtMe, malformed JSON
			// leaves the pager's previous content in place rather than replacing it with an empty
			// list.
			List<TweetDTO> retList = gsonNormal.fromJson(result,
					new TypeToken<List<TweetDTO>>() {
					}.getType());
			for (TweetDTO stu : retList) {
				TweetItem tweet = stu.toTweetItem();
				tweet.setTitle("");
				tweets.add(tweet);
			}
			pager.setContent(tweets);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads one page of class notices. The classroom id and page number are path segments and the
	 * page size goes as the limit query parameter.
	 */
	@Override
	@Deprecated
	public void loadNotifications(String userId, String classroomId,
			Pager<TweetItem> pager, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/user/").append(userId)
				.append("/class/").append(classroomId).append("/notice/")
				.append(pager.getCurrentPage()).toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", pager.getRecordsNumber());
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			List<TweetDTO> retList = gsonNormal.fromJson(result,
					new TypeToken<List<TweetDTO>>() {
					}.getType());
			// Each owner name gets a space and the DTO's limit title appended. For example, owner
			// "X" with limit title "Y" is shown as "X Y".
			for (TweetDTO stu : retList) {
				TweetItem tweet = stu.toTweetItem();
				tweet.setOwenerName(tweet.getOwenerName() + " "
						+ stu.getLimitTitle());
				tweets.add(tweet);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		pager.setContent(tweets);
	}

	/**
	 * 加载新版通知
	 * 
	 * @param userId
	 * @param pager
	 * @param context
	 * @throws HttpException
	 */
	@Override
	public void loadSimpleNoticeList(String userId, Pager<TweetItem> pager,
			Context context) throws HttpException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/clazz/").append(userId)
				.append("/notice/simple/list").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("page", pager.getCurrentPage());
		params.put("limit", pager.getRecordsNumber());
		params.put("content", 1);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			// This endpoint returns a wrapper object rather than a bare array. Its list holds the
			// TweetDTOs and its success flag gates the result.
			NoticeList notices = gsonNormal.fromJson(result,
					new TypeToken<NoticeList>() {
					}.getType());
			// A false success flag becomes an HttpException carrying the server message. A
			// JsonSyntaxException is also rethrown as HttpException, so bad responses reach
			// callers as a single exception type.
			if (!notices.isSuccess()) {
				throw new HttpException(notices.getMessage());
			}
			List<TweetDTO> retList = notices.getList();
			for (TweetDTO stu : retList) {
				TweetItem tweet = stu.toTweetItem();
				tweet.setOwenerName(tweet.getOwenerName() + " "
						+ stu.getLimitTitle());
				// The read status is copied onto each item here, which the older notice loaders do
				// not do.
				tweet.setReadStatus(stu.getReadStatus());
				tweets.add(tweet);
			}

		} catch (JsonSyntaxException e) {
			throw new HttpException(e.getMessage());
		}
		pager.setContent(tweets);
	}

	/**
	 * Admin variant of loadNotifications: the classroomId fills the /grade/ segment of the admin
	 * path. Paging and owner-name handling are the same.
	 */
	@Override
	public void adminLoadNotifications(String userId, String classroomId,
			Pager<TweetItem> pager, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/admin/").append(userId)
				.append("/grade/").append(classroomId).append("/notice/")
				.append(pager.getCurrentPage()).toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", pager.getRecordsNumber());
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			List<TweetDTO> retList = gsonNormal.fromJson(result,
					new TypeToken<List<TweetDTO>>() {
					}.getType());
			for (TweetDTO stu : retList) {
				TweetItem tweet = stu.toTweetItem();
				tweet.setOwenerName(tweet.getOwenerName() + " "
						+ stu.getLimitTitle());
				tweets.add(tweet);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		pager.setContent(tweets);
	}

	/**
	 * Loads one page of homework for a course. The page number and page size are sent as pageNum
	 * and limit query parameters.
	 */
	@Override
	public void loadHomeworks(String userId, Pager<TweetItem> pager,
			String courseId, Context context) throws HttpException,
			TweetException {
		init(context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/").append(courseId)
				.append("/homework/").append(userId).append("/list").toString();
		params.put("pageNum", pager.getCurrentPage());
		params.put("limit", pager.getRecordsNumber());
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		
		try {
			// The JSON check sits inside the try, but only JsonSyntaxException is caught, so this
			// TweetException still reaches the caller. Because setContent is also inside the try,
			// malformed JSON leaves the pager untouched.
			if (!StringUtils.isJson(result))
				throw new TweetException(R.string.ex_response_illegal, context);
			ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();
			List<HomeworkDTO> retList = gsonNormal.fromJson(result,
					new TypeToken<List<HomeworkDTO>>() {
					}.getType());
			for (HomeworkDTO stu : retList) {
				// Each HomeworkDTO builds its own item and receives the host string as an argument
				// for that conversion.
				tweets.add(stu.toTweet(httpUtils.getHost()));
			}
			pager.setContent(tweets);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void loadTweetsOfPraise(String userId, Pager<TweetItem> pager,
			Context context) throws HttpException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/praise/").append(userId)
				.append("/user/").append(pager.getCurrentPage()).toString();
		String result = httpUtils.httpGetForString(context, url);
		// Unlike the other list loaders, a non-JSON body raises HttpException here rather than
		// TweetException.
		if (!StringUtils.isJson(result))
			throw new HttpException(R.string.ex_response_illegal, context);
		ArrayList<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			List<TweetDTO> retList = gsonNormal.fromJson(result,
					new TypeToken<List<TweetDTO>>() {
					}.getType());
			for (TweetDTO stu : retList)
				tweets.add(stu.toTweetItem());
			pager.setContent(tweets);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Publishes a class notice with optional pictures and voice as one multipart POST and returns
	 * the raw response text as the notice id.
	 */
	@Override
	public String publishNotification(String userId, String receipt,
			long dateline, TweetItem notification, List<String> receiverIds,
			Context context) throws HttpException {
		init(context);
		String notificationId = "";
		LinkedList<String> fileNames = new LinkedList<String>();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("title", notification.getTitle());
		parameters.put("content", notification.getEditorWords());
		parameters.put("receipt", receipt);
		// A dateline of zero or less is left out of the request.
		if (dateline > 0L)
			parameters.put("dateline", dateline);

		// Receiver ids are joined with commas and the trailing comma is removed, so ["7","9"]
		// becomes "7,9". The join runs only for a non-empty list, so deleteCharAt never runs on an
		// empty builder. The StringBuilder itself, not a String, is stored as the permissions
		// value.
		StringBuilder receivers = new StringBuilder();
		if (!CollectionUtils.isEmpty(receiverIds)) {
			for (String receiverId : receiverIds) {
				receivers.append(receiverId).append(",");
			}
			receivers.deleteCharAt(receivers.length() - 1);
			parameters.put("permissions", receivers);
		}

		try {
			// attachments and fileNames are filled in step, pictures first and then the voice; the
			// LinkedHashMap keeps that insertion order. Each name is the media object's obj text
			// with all spaces removed. A repeated URI keeps a single map entry while its name is
			// still added to the list again.
			List<FoxBitmap> pictures = notification.getPictures();
			LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
			if (!CollectionUtils.isEmpty(pictures)) {
				for (FoxBitmap pic : pictures) {
					attachments.put(pic.getUri(), new File(pic.getUri()));
					fileNames.add(pic.obj.toString().replaceAll(" ", ""));
				}
			}
			// Sending a voice also adds its length as the duration field.
			FoxAudio voice = notification.getVoice();
			if (voice != null) {
				attachments.put(voice.getUri(), new File(voice.getUri()));
				parameters.put("duration", voice.getLength());
				fileNames.add(voice.obj.toString().replaceAll(" ", ""));
			}

			String url = new StringBuilder().append(httpUtils.getHost())
					.append("services/lexin/class/notice/").append(userId)
					.append("/publish").toString();
			// The response text is returned unparsed as the id. If a JsonSyntaxException is
			// caught, the empty-string initial value is returned instead.
			notificationId = httpUtils.httpPostForString(context, url,
					parameters, attachments, fileNames);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return notificationId;
	}
	
	/**
	 * Admin variant of publishNotification. It adds roles, an optional non-empty name and
	 * authTeacher as 1 or 0 from hasCerfTeacher. It sends the joined ids under receivers instead
	 * of permissions and has no receipt field.
	 */
	@Override
	public String adminPublishNotification(String userId, boolean hasCerfTeacher,
			long dateline, TweetItem notification, List<String> receiverIds, String name,
			String roles, Context context) throws HttpException {
		init(context);
		String notificationId = "";
		LinkedList<String> fileNames = new LinkedList<String>();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("title", notification.getTitle());
		parameters.put("content", notification.getEditorWords());
		parameters.put("roles", roles);
		if(!StringUtils.isEmpty(name)) parameters.put("name", name);
		parameters.put("authTeacher", hasCerfTeacher?1:0);
		if (dateline > 0L)
			parameters.put("dateline", dateline);

		// Same comma join as in publishNotification, for example ["a","b","c"] becomes "a,b,c". It
		// is skipped entirely for a null or empty list.
		StringBuilder receivers = new StringBuilder();
		if (!CollectionUtils.isEmpty(receiverIds)) {
			for (String receiverId : receiverIds) {
				receivers.append(receiverId).append(",");
			}
			receivers.deleteCharAt(receivers.length() - 1);
			parameters.put("receivers", receivers);
		}

		try {
			List<FoxBitmap> pictures = notification.getPictures();
			LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
			if (!CollectionUtils.isEmpty(pictures)) {
				for (FoxBitmap pic : pictures) {
					attachments.put(pic.getUri(), new File(pic.getUri()));
					fileNames.add(pic.obj.toString().replaceAll(" ", ""));
				}
			}
			FoxAudio voice = notification.getVoice();
			if (voice != null) {
				attachments.put(voice.getUri(), new File(voice.getUri()));
				parameters.put("duration", voice.getLength());
				fileNames.add(voice.obj.toString().replaceAll(" ", ""));
			}

			String url = new StringBuilder().append(httpUtils.getHost())
					.append("services/lexin/admin/").append(userId)
					.append("/notice/publish").toString();
			notificationId = httpUtils.httpPostForString(context, url,
					parameters, attachments, fileNames);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return notificationId;
	}

	/**
	 * Publishes a note built from a TweetItem with its in-memory voice and pictures and returns
	 * the response text. The result is null only when a JsonSyntaxException is caught.
	 */
	@Override
	public String publishNote(String userId, TweetItem note, Context context)
			throws HttpException, TweetException {
		init(context);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("content", note.getEditorWords());
		parameters.put("permission", note.getVisual());
		// A fresh UUID is generated on every call, so sending the same note twice carries two
		// different uuid values.
		parameters.put("uuid", StringUtils.getUUID());

		// mood is sent only for a positive emotion id, and relative only when it is non-empty.
		if (note.getEmotionId() > 0)
			parameters.put("mood", note.getEmotionId());

		if (!StringUtils.isEmpty(note.getRelative()))
			parameters.put("relative", note.getRelative());

		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		LinkedList<String> fileNames = new LinkedList<String>();

		try {
			// The voice is attached before the pictures, the reverse of the notification methods.
			// So when a voice is present, its name is the first entry in fileNames.
			FoxAudio voice = note.getVoice();
			if (voice != null) {
				parameters.put("duration", voice.getLength());
				attachments.put(voice.getUri(), new File(voice.getUri()));
				fileNames.add(voice.obj.toString().replaceAll(" ", ""));
			}

			List<FoxBitmap> pictures = note.getPictures();
			if (!CollectionUtils.isEmpty(pictures)) {
				for (FoxBitmap pic : pictures) {
					attachments.put(pic.getUri(), new File(pic.getUri()));
					fileNames.add(pic.obj.toString().replaceAll(" ", ""));
				}
			}

			String url = new StringBuilder().append(httpUtils.getHost())
					.append("services/lexin/postMessage/essay/").append(userId)
					.append("/publish").toString();
			return httpUtils.httpPostForString(context, url, parameters,
					attachments, fileNames);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Overload for a stored Tweet whose voice and pictures are kept as JSON strings. They are
	 * decoded with gsonNormal first, and the rest of the request matches the TweetItem overload.
	 */
	@Override
	public String publishNote(String userId, Tweet note, Context context)
			throws HttpException, TweetException {
		init(context);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("content", note.getEditorWords());
		parameters.put("permission", note.getVisual());
		parameters.put("uuid", StringUtils.getUUID());

		if (note.getEmotionId() > 0)
			parameters.put("mood", note.getEmotionId());

		if (!StringUtils.isEmpty(note.getRelative()))
			parameters.put("relative", note.getRelative());

		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		LinkedList<String> fileNames = new LinkedList<String>();

		try {
			// A null or empty voice JSON makes Gson return null, which skips the voice part and
			// its duration field.
			FoxAudio voice = gsonNormal.fromJson(note.getVoiceJson(),
					FoxAudio.class);
			if (voice != null) {
				parameters.put("duration", voice.getLength());
				attachments.put(voice.getUri(), new File(voice.getUri()));
				fileNames.add(voice.obj.toString().replaceAll(" ", ""));
			}

			// Picture and voice JSON are decoded before the POST. If either is malformed, the
			// exception is caught below and the method returns null without sending anything.
			List<FoxBitmap> pictures = gsonNormal.fromJson(
					note.getPicturesJson(),
					new TypeToken<List<FoxBitmap>>() {
					}.getType());
			if (!CollectionUtils.isEmpty(pictures)) {
				for (FoxBitmap pic : pictures) {
					attachments.put(pic.getUri(), new File(pic.getUri()));
					fileNames.add(pic.obj.toString().replaceAll(" ", ""));
				}
			}

			String url = new StringBuilder().append(httpUtils.getHost())
					.append("services/lexin/postMessage/essay/").append(userId)
					.append("/publish").toString();
			return httpUtils.httpPostForString(context, url, parameters,
					attachments, fileNames);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Publishes homework to one or more classes of a course. It first checks that every picture
	 * and the voice exist on disk, then returns the response text as the new id.
	 */
	@Override
	public String publishHomework(String userId, TweetItem homework,
			String subjectId, String courseId, List<String> classroomIds,
			Context context) throws HttpException, TweetException {
		init(context);

		String tweetId = null;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		LinkedHashMap<String, File> attachments = null;
		LinkedList<String> fileNames = null;
		parameters.put("title", homework.getTitle());
		parameters.put("content", homework.getEditorWords());
		
		// An empty or null classroom list is rejected before any file is examined. The ids are
		// then comma-joined, so ["3","5"] is sent as classes=3,5.
		if (CollectionUtils.isEmpty(classroomIds))
			throw new TweetException(R.string.ex_classroom_not_found,
					context);
		StringBuilder classIds = new StringBuilder();
		for (String classroomId : classroomIds)
			classIds.append(classroomId).append(",");
		parameters.put("classes", classIds.deleteCharAt(classIds.length() - 1)
				.toString());

		attachments = new LinkedHashMap<String, File>();
		fileNames = new LinkedList<String>();
		try {
			List<FoxBitmap> pictures = homework.getPictures();
			if (!CollectionUtils.isEmpty(pictures)) {
				for (FoxBitmap picture : pictures) {
					// Each picture file must exist. The first missing one throws TweetException
					// with ex_picture_not_found, so nothing is uploaded.
					File f = new File(picture.getUri());
					if (f == null || !f.exists()) {
						throw new TweetException(R.string.ex_picture_not_found,
								context);
					}
					attachments.put(picture.getUri(), f);
					fileNames.add(picture.obj.toString().replaceAll(" ", ""));
				}
			}
			FoxAudio voice = homework.getVoice();
			if (voice != null) {
				// The voice file gets the same existence check, and a missing file throws with
				// ex_voice_not_found. Its length is sent as duration only after the check passes.
				File f = new File(voice.getUri());
				if (f == null || !f.exists()) {
					throw new TweetException(R.string.ex_voice_not_found,
							context);
				}
				attachments.put(voice.getUri(), f);
				parameters.put("duration", voice.getLength());
				fileNames.add(voice.obj.toString().replaceAll(" ", ""));
			}
			// The endpoint path is keyed by courseId; the class ids travel in the form body.
			String url = new StringBuilder().append(httpUtils.getHost())
					.append("services/lexin/course/homework/").append(courseId)
					.append("/publish").toString();
			tweetId = httpUtils.httpPostForString(context, url, parameters,
					attachments, fileNames);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return tweetId;
	}

	/**
	 * Deletes a feed item through a GET whose path ends in /message/delete.
	 */
	@Override
	public boolean deleteTweet(String userId, Tweet tweet, Context context)
			throws HttpException, TweetException {
		init(context);
		boolean result = false;
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/user/").append(userId).append("/feed/")
				.append(tweet.getId()).append("/message/delete").toString();
		String ret = httpUtils.httpGetForString(context, url);
		// Success requires a JSON body that parses into a ServerResult with a true success flag. A
		// false flag throws with the server's message, so a normal return is true. The method
		// returns false only when a JsonSyntaxException is caught.
		try {
			if (!StringUtils.isJson(ret))
				throw new TweetException(R.string.ex_response_illegal, context);
			Gson gson = new Gson();
			ServerResult serverResult = gson
					.fromJson(ret, ServerResult.class);
			if (serverResult == null)
				throw new TweetException(R.string.ex_response_illegal, context);
			else if (!serverResult.getSuccess()) {
				throw new TweetException(serverResult.getMessage());
			}
			result = true;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes a homework item. The course id query parameter is read from the tweet itself.
	 */
	@Override
	public void deleteHomework(String userId, Tweet tweet, String courseId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/homework/")
				.append(tweet.getId()).append("/delete").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("courseId", tweet.getCourseId());
		url = httpUtils.formatUrl(url, params);
		String ret = httpUtils.httpGetForString(context, url);
		// A non-JSON body, a null ServerResult or a false success flag all throw TweetException. A
		// normal return therefore means success or a swallowed JsonSyntaxException.
		try {
			if (!StringUtils.isJson(ret))
				throw new TweetException(R.string.ex_response_illegal, context);
			Gson gson = new Gson();
			ServerResult serverResult = gson
					.fromJson(ret, ServerResult.class);
			if (serverResult == null)
				throw new TweetException(R.string.ex_response_illegal, context);
			else if (!serverResult.getSuccess())
				throw new TweetException(serverResult.getMessage());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one item. tweetModule is placed as a path segment between the user id and the item
	 * id. For example, module "feed" and id "42" give services/lexin/user/{userId}/feed/42/message
	 * with noHtml=1.
	 */
	@Override
	public TweetItem findTweetBy(String userId, String id, String tweetModule,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/user/").append(userId).append("/")
				.append(tweetModule).append("/").append(id).append("/message")
				.toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("noHtml", 1);
		url = httpUtils.formatUrl(url, params);
		TweetItem item = null;
		String result = httpUtils.httpGetForString(context, url);
		// An empty response returns null without parsing. Inside the try, any exception, including
		// the TweetException from a false success flag, is rewrapped as a new TweetException that
		// carries only the message text.
		if (!StringUtils.isEmpty(result)) {
			try {
				TweetDTO tweetDTO = gsonNormal.fromJson(result,
						TweetDTO.class);
				if (tweetDTO == null || !tweetDTO.isSuccess()) {
					throw new TweetException(tweetDTO.getMessage());
				}
				item = tweetDTO.toTweetItem();
			} catch (Exception e) {
				throw new TweetException(e.getMessage());
			}
		}
		return item;
	}

	/**
	 * Sends a praise as a GET on the same user/module/moduleId path shape as findTweetBy, ending
	 * in /praise.
	 */
	@Override
	public PraiseResultDTO praise(String userId, String module,
			String moduleId, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/user/").append(userId).append("/")
				.append(module).append("/").append(moduleId).append("/praise")
				.toString();
		String result = httpUtils.httpGetForString(context, url);
		// A non-JSON body, a false success flag and malformed JSON all surface as TweetException.
		// Only a successful PraiseResultDTO is returned.
		if (!StringUtils.isJson(result))
			throw new TweetException(R.string.ex_response_illegal, context);
		try {
			Gson gson = new Gson();
			PraiseResultDTO resultObj = gson.fromJson(result,
					PraiseResultDTO.class);
			if (!resultObj.getSuccess())
				throw new TweetException(resultObj.getMessage());
			return resultObj;
		} catch (JsonSyntaxException e) {
			throw new TweetException(e.getMessage());
		}
	}

	/**
	 * Reads a TweetList that was serialized into the tweet cache under cacheName, with no network
	 * access. It returns null when the entry is missing or holds no list.
	 */
	@Override
	public List<TweetItem> loadTweetFromCache(String cacheName) {
		init(null);
		List<TweetItem> list = null;
		TweetList tweetListModel = (TweetList) cacheUtilsForTweet
				.readObject(cacheName);
		if (tweetListModel != null && tweetListModel.getTweets() != null) {
			List<TweetItem> tweets = tweetListModel.getTweets();
			list = tweets;
		}
		return list;
	}

	/**
	 * Submits vote answers and returns the updated Vote from the response.
	 */
	@Override
	public Vote vote(String userId, String voteId, String answerIds,
			Context context) throws HttpException, TweetException {
		init(context);
		Vote vote = null;
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/user/").append(userId)
				.append("/save/vote/").append(voteId).append("/answer")
				.toString();
		// The same params map is formatted into the URL and then passed as the POST body. So
		// answerIds, when non-empty, is sent both in the query string and in the form.
		Map<String, Object> params = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(answerIds))
			params.put("answerIds", answerIds);
		url = httpUtils.formatUrl(url, params);
		String ret = httpUtils.httpPostForString(context, url, params, null);
		// A non-JSON body, a null DTO or a false success flag throws TweetException. Malformed
		// JSON is printed and yields null.
		if (!StringUtils.isJson(ret))
			throw new TweetException(R.string.ex_response_illegal, context);
		try {
			VoteResultDTO dto = new Gson().fromJson(ret, VoteResultDTO.class);
			if (dto == null)
				throw new TweetException(R.string.ex_response_illegal, context);
			else if (!dto.getSuccess())
				throw new TweetException(dto.getMessage());
			vote = dto.getVote();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return vote;
	}

	/**
	 * Fetches state counts for one feed item. The map is sized for its single noHtml entry.
	 */
	@Override
	public TweetItemDetial loadTweetItemDetials(String userId, String tweetId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/user/").append(userId).append("/feed/")
				.append(tweetId).append("/stateCount").toString();
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("noHtml", 1);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		// A non-JSON body throws TweetException, while malformed JSON that fails Gson is printed
		// and returns null.
		if (!StringUtils.isJson(result))
			throw new TweetException(R.string.ex_response_illegal, context);
		TweetItemDetial detial = null;
		try {
			Gson gson = new Gson();
			detial = gson.fromJson(result, TweetItemDetial.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return detial;
	}

	/**
	 * Shares an existing item with an optional message. No Context is passed in, so the
	 * context-free POST overload is used.
	 */
	@Override
	public String relay(String userId, String relayTweetId, TweetItem note,
			int permission) throws HttpException, TweetException {
		String id = null;
		init(null);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("permission", permission);
		// permission is always sent. message is sent only when the note has non-empty editor text.
		if (!StringUtils.isEmpty(note.getEditorWords()))
			parameters.put("message", note.getEditorWords());
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/user/").append(userId).append("/share/")
				.append(relayTweetId).toString();
		String result = httpUtils.httpPostForString(url, parameters, null);
		try {
			RelayResultDto resultObj = gsonNormal.fromJson(result,
					RelayResultDto.class);
			// Returns the new feed id only when the result parsed and reports success. A null
			// result or a false flag returns null without an exception, whereas malformed JSON
			// throws TweetException.
			return (resultObj != null && resultObj.getSuccess() ? resultObj.getFeedId() : id);
		} catch (JsonSyntaxException e) {
			throw new TweetException(e.getMessage());
		}
	}

	/**
	 * 作业再次发布
	 * 
	 * @param userId
	 * @param homeworkId
	 * @param courseId
	 * @param abolishIds
	 * @param publishIds
	 * @param context
	 * @return
	 * @throws HttpException
	 * @throws TweetException
	 */
	@Override
	public boolean rePublishHomework(String userId, String homeworkId,
			String courseId, String abolishIds, String publishIds,
			Context context) throws HttpException, TweetException {
		init(context);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("uid", userId);
		parameters.put("type", "course_homework");
		if (!StringUtils.isEmpty(publishIds)) {
			parameters.put("publishIds", publishIds);
		}
		if (!StringUtils.isEmpty(abolishIds)) {
			parameters.put("abolishIds", abolishIds);
		}
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/").append(courseId)
				.append("/publish/").append(homeworkId).toString();
		String result = httpUtils.httpPostForString(context, url, parameters,
				null);
		// The response body is not parsed. Any non-empty text counts as success, and a null or
		// empty body throws TweetException.
		if (result == null || "".equals(result)) {
			throw new TweetException(R.string.ex_response_illegal, context);
		}
		return true;
	}

	/**
	 * 微课列表
	 */
	@Override
	public synchronized ArrayList<TweetWeiKeDTO> loadTweetOfWeiKe(
			String userId, int page, int limit, String subjectId, String grade,
			String levelId, String teacherId, String searchParam,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/courseMicro/").append(userId)
				.append("/list/").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Each filter is sent whenever it is non-null, even when empty, unlike
		// loadNewTweetOfWeiKe, which skips empty strings. The search text is URL-encoded before
		// formatUrl.
		if (subjectId != null)
			params.put("subjectId", subjectId);
		if (grade != null)
			params.put("grade", grade);
		if (levelId != null)
			params.put("levelId", levelId);
		if (teacherId != null)
			params.put("teacherId", teacherId);
		if (searchParam != null)
			params.put("searchParam", StringUtils.encodeURL(searchParam));
		params.put("page", page);
		params.put("limit", limit);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		ArrayList<TweetWeiKeDTO> tweetWeiKeDatas = null;
		// Parsing is delegated to getData on a throwaway TweetWeiKeDTO, and a null response
		// returns null.
		if (result != null) {
			TweetWeiKeDTO tweetWeiKe = new TweetWeiKeDTO();
			tweetWeiKeDatas = tweetWeiKe.getData(result.toString());
		}
		return tweetWeiKeDatas;
	}

	/**
	 * Structured list of the same kind of items, filtered by level, subject, version, grade and
	 * school, each only when non-empty.
	 */
	@Override
	public synchronized ArrayList<TweetWeiKeDTO> loadNewTweetOfWeiKe(
			String userId, int page, int limit, String levelId,
			String subjectId, String versionId, String gradeId, String schoolId,
			String searchParam, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/micro/").append(userId)
				.append("/struct/list/").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(levelId))
			params.put("levelId", levelId);
		if (!StringUtils.isEmpty(subjectId))
			params.put("subjectId", subjectId);
		if (!StringUtils.isEmpty(versionId))
			params.put("versionId", versionId);
		if (!StringUtils.isEmpty(gradeId))
			params.put("gradeId", gradeId);
		if (!StringUtils.isEmpty(schoolId))
			params.put("schoolId", schoolId);
		if (!StringUtils.isEmpty(searchParam))
			params.put("searchParam", StringUtils.encodeURL(searchParam));
		params.put("page", page);
		params.put("limit", limit);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);

		ArrayList<TweetWeiKeDTO> tweetWeiKes = null;
		try {
			// The items sit in the list array of a wrapper object, and that array is handed to
			// TweetWeiKeDTO.getData as text. A missing list, or a body org.json cannot parse,
			// returns null.
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.optJSONArray("list");
			if (ja != null)
				tweetWeiKes = TweetWeiKeDTO.getData(ja.toString());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tweetWeiKes;
	}

	/**
	 * Loads the filter options for the item list and returns the map built by TweetSiftDTO.getData
	 * from the response text.
	 */
	@Override
	public HashMap<String, Object> loadSiftOfWeike(String userId,
			Context context, boolean isMyWeik) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/micro/").append(userId)
				.append("/subject/").toString();
		// teacherId is added only when the host user is a teacher and isMyWeik is true. That
		// narrows the options to that teacher; otherwise no query is sent.
		if (AppContext.getInstance().getHost().isTeacher() && isMyWeik) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("teacherId", userId);
			url = httpUtils.formatUrl(url, params);
		}
		String result = httpUtils.httpGetForString(context, url);
		TweetSiftDTO tweetSiftDTO = new TweetSiftDTO();
		return tweetSiftDTO.getData(result.toString());
	}

	/**
	 * Same parsing as loadSiftOfWeike against a different endpoint, with no query parameters.
	 */
	@Override
	public HashMap<String, Object> loadSiftOfExam(String userId, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/courseSubject/").append(userId)
				.append("/list").toString();
		String result = httpUtils.httpGetForString(context, url);
		TweetSiftDTO tweetSiftDTO = new TweetSiftDTO();
		return tweetSiftDTO.getData(result.toString());
	}

	/**
	 * 新版微课考试筛选
	 * 
	 * @param action
	 *            筛选条件标记
	 * @param userId
	 * @param gradeId
	 * @param subjectId
	 * @param versionId
	 * @param context
	 * @return
	 * @throws HttpException
	 * @throws TweetException
	 */
	@Override
	public NewSiftDTO loadNewSiftOfExamAndWeike(String action, String userId,
			String levelId, String subjectId, String versionId,String gradeId,String schoolId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/").append(userId)
				.append("/struct/filter/list").toString();

		HashMap<String, Object> params = new HashMap<String, Object>();
		if ("action_custum".equals(action)) {
			params.put("teacherId", userId);
		}
		if (!StringUtils.isEmpty(levelId)) {
			params.put("levelId", levelId);
		}
		if (!StringUtils.isEmpty(subjectId)) {
			params.put("subjectId", subjectId);
		}
		if (!StringUtils.isEmpty(versionId)) {
			params.put("versionId", versionId);
		}
		if (!StringUtils.isEmpty(gradeId)) {
			params.put("gradeId", gradeId);
		}
		if (!StringUtils.isEmpty(schoolId)) {
			params.put("schoolId", schoolId);
		}
		// Each remaining id is sent only when non-empty. If Gson rejects the body, the stack trace
		// is printed and null is returned.
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		NewSiftDTO newSift = null;
		try {
			newSift = gson.fromJson(result, NewSiftDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return newSift;
	}

	/**
	 * Loads category filters from a global endpoint whose path carries no user id. Compared with
	 * loadNewSiftOfExamAndWeike, it has no school or teacher filter.
	 */
	@Override
	public NewSiftDTO loadNewSiftOfOpenWk(String userId, String levelId, String subjectId, String versionId,
			String gradeId, Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/global/micro/category/get").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(levelId)) {
			params.put("levelId", levelId);
		}
		if (!StringUtils.isEmpty(subjectId)) {
			params.put("subjectId", subjectId);
		}
		if (!StringUtils.isEmpty(versionId)) {
			params.put("versionId", versionId);
		}
		if (!StringUtils.isEmpty(gradeId)) {
			params.put("gradeId", gradeId);
		}
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		NewSiftDTO newSift = null;
		try {
			newSift = gson.fromJson(result, NewSiftDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return newSift;
	}

	/**
	 * The path has no services/lexin prefix. The response is read and discarded, and the method
	 * returns nothing.
	 */
	@Override
	public void loadInfoOfWeikeVideo(String userId, String resouseId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("coursemicro/info/").append(userId).append("/")
				.append(resouseId).toString();
		httpUtils.httpGetForString(context, url);
	}

	/**
	 * Loads comments for one item. Id is the item id in the path.
	 */
	@Override
	public ArrayList<WeiKeCommentDTO> loadCommentOfWeikeVideo(String Id,
			int weiKeFlag, Context context) throws HttpException, TweetException {
		init(context);
		ArrayList<WeiKeCommentDTO> weiKeCommentDTODatas = new ArrayList<WeiKeCommentDTO>();
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/courseMicroComment/").append(Id)
				.append("/list/").toString();
		// A weiKeFlag of exactly 1 adds moduleType=global_micro, and any other value sends no
		// query.
		if (1 == weiKeFlag) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("moduleType", "global_micro");
			url = httpUtils.formatUrl(url, params);
		}
		String result = httpUtils.httpGetForString(context, url);
		try {
			// An empty array returns null rather than an empty list. A body org.json cannot read
			// as an array is caught and returns the empty list created above. Each element is
			// turned back into text and parsed by Gson into a WeiKeCommentDTO.
			JSONArray joa = new JSONArray(result);
			int joaSize = joa.length();
			if (joaSize <= 0) {
				weiKeCommentDTODatas = null;
			} else {
				for (int i = 0; i < joaSize; i++) {
					WeiKeCommentDTO weiKeCommentDTO = new WeiKeCommentDTO();
					JSONObject jo = joa.optJSONObject(i);
					String weiKeCommentStr = jo.toString();
					Gson gson = new Gson();
					weiKeCommentDTO = gson.fromJson(weiKeCommentStr,
							WeiKeCommentDTO.class);
					weiKeCommentDTODatas.add(weiKeCommentDTO);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weiKeCommentDTODatas;
	}

	/**
	 * Each filter is sent when non-null, and page and limit always. The body must be a bare JSON
	 * array; otherwise Gson's exception is printed and null is returned.
	 */
	@Override
	public ArrayList<CategoryExamDTO> loadExamList(String userId, int page,
			int limit, String subjectId, String grade, String levelId,
			String teacherId, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/courseExam/").append(userId)
				.append("/list").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (subjectId != null)
			params.put("subjectId", subjectId);
		if (grade != null)
			params.put("grade", grade);
		if (levelId != null)
			params.put("levelId", levelId);
		if (teacherId != null)
			params.put("teacherId", teacherId);
		params.put("page", page);
		params.put("limit", limit);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Type type = new TypeToken<ArrayList<CategoryExamDTO>>() {
		}.getType();
		Gson gson = new Gson();
		ArrayList<CategoryExamDTO> categoryExamDatas = null;
		try {
			categoryExamDatas = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return categoryExamDatas;
	}

	/**
	 * 新的考试列表
	 * 
	 * @param userId
	 * @param page
	 * @param limit
	 * @param levelId
	 * @param subjectId
	 * @param versionId
	 * @param searchParam
	 * @param context
	 * @return
	 * @throws HttpException
	 * @throws TweetException
	 */
	@Override
	public ArrayList<CategoryExamDTO> loadNewExamList(String userId, int page,
			int limit, String levelId, String subjectId, String versionId,String gradeId,
			String searchParam, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/exam/").append(userId)
				.append("/struct/list").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(levelId))
			params.put("levelId", levelId);
		if (!StringUtils.isEmpty(subjectId))
			params.put("subjectId", subjectId);
		if (!StringUtils.isEmpty(versionId))
			params.put("versionId", versionId);
		if (!StringUtils.isEmpty(gradeId))
			params.put("gradeId", gradeId);
		if (!StringUtils.isEmpty(searchParam))
			params.put("searchParam", StringUtils.encodeURL(searchParam));
		params.put("page", page);
		params.put("limit", limit);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Type type = new TypeToken<ArrayList<CategoryExamDTO>>() {
		}.getType();
		Gson gson = new Gson();
		ArrayList<CategoryExamDTO> categoryExamDatas = null;
		try {
			// The items are read from the list array of a wrapper object. A missing list or a body
			// that is not a JSON object returns null.
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.optJSONArray("list");
			if (ja != null)
				categoryExamDatas = gson.fromJson(ja.toString(), type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categoryExamDatas;
	}

	/**
	 * Loads the course content of one exam from a path ending in /{examId}/new. The body must be a
	 * JSON array, and a parse failure returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<ExamCourseDTO> loadExam(String userId, long examId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/exam/").append(userId)
				.append("/").append(examId).append("/new").toString();
		String result = httpUtils.httpGetForString(context, url);
		Type type = new TypeToken<ArrayList<ExamCourseDTO>>() {
		}.getType();
		Gson gson = new Gson();
		ArrayList<ExamCourseDTO> examCourseList = null;
		try {
			examCourseList = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return examCourseList;
	}

	@Override
	public String submitAnswerDatas(String userId,
			ArrayList<QuestionAnswerBean> datas, long examID, Context context)
			throws HttpException, TweetException {
		// All answers are serialized into one JSON array string sent as the answers form field
		// next to examId, so an empty list is sent as "[]". The response text is returned
		// unparsed.
		init(context);
		String jsonString;
		String resultStr = "";
		Gson gson = new Gson();
		jsonString = gson.toJson(datas);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/courseExam/").append(userId)
				.append("/").append("anwser").toString();
		LogUtils.d("url:" + url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("answers", jsonString);
		params.put("examId", examID);
		resultStr = httpUtils.httpPostForString(context, url, params, null);
		return resultStr;
	}

	/**
	 * Loads the reader list of one notice. A JsonSyntaxException is swallowed without output and
	 * null is returned.
	 */
	@Override
	public TweetNoticeDTO loadTweetNotice(String noticeId, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/class/notice/").append(noticeId)
				.append("/read/user/list").toString();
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
	 * smsType is a path segment and uids is passed through as one string in the form. The raw
	 * response is returned.
	 */
	@Override
	public String sendUnNotice(String noticeId, String smsType, String uids,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/class/notice/").append(noticeId)
				.append("/").append(smsType).append("/sms").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uids", uids);
		return httpUtils.httpPostForString(context,
				url, params, null);
	}

	/**
	 * Searches a user's class library using exclusive id cursors. The cursors and classId are sent
	 * when non-null, the name only when non-empty and URL-encoded, and limit always.
	 */
	@Override
	public ArrayList<ClassFileDTO> loadClassFiles(String classId, String uid,
			String searchName, int limit, String minIdNotIncludeSelf,
			String maxIdNotIncludeSelf, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/user/").append(uid)
				.append("/class/lib/list").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(searchName))
			params.put("name", StringUtils.encodeURL(searchName));
		if (minIdNotIncludeSelf != null)
			params.put("minIdNotIncludeSelf", minIdNotIncludeSelf);
		if (maxIdNotIncludeSelf != null)
			params.put("maxIdNotIncludeSelf", maxIdNotIncludeSelf);
		if (classId != null)
			params.put("classId", classId);
		params.put("limit", limit);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Type type = new TypeToken<ArrayList<ClassFileDTO>>() {
		}.getType();
		Gson gson = new Gson();
		ArrayList<ClassFileDTO> classFileDTODatas = null;
		try {
			classFileDTODatas = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return classFileDTODatas;
	}

	/**
	 * 拉取考试统计列表数据
	 */
	@Override
	public ExamStds loadExamStds(String classId, long examId, Context context)
			throws HttpException, TweetException {
		// The user id comes from context.getApplicationContext() cast to AppContext, so the passed
		// context must belong to an application of that type. Malformed JSON returns null.
		ExamStds examStds = null;
		init(context);
		String uid = ((AppContext) context.getApplicationContext()).getHost()
				.getId();
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/").append(uid)
				.append("/examStds/").append(examId).append("/class/")
				.append(classId).toString();
		String result = httpUtils.httpGetForString(context, url);
		Type type = new TypeToken<ExamStds>() {
		}.getType();
		Gson gson = new Gson();
		try {
			examStds = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return examStds;
	}

	/**
	 * Loads the user's forum list and, when non-empty, also stores it in AppContext.
	 */
	@Override
	public ArrayList<ForumDTO> loadForumList(String uid, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/forum/").append(uid).append("/list")
				.toString();
		String result = httpUtils.httpGetForString(context, url);
		Type type = new TypeToken<ArrayList<ForumDTO>>() {
		}.getType();
		Gson gson = new Gson();
		ArrayList<ForumDTO> forumList = null;
		try {
			forumList = gson.fromJson(result, type);
			// A null or empty result leaves the forum list already held by AppContext unchanged,
			// so that copy only ever holds the last non-empty load.
			if (forumList != null && forumList.size() > 0) {
				AppContext.getInstance().setForumList(forumList);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return forumList;
	}

	/**
	 * Fetches data for one forum and field. A parse failure is printed and returns null.
	 */
	@Override
	public ForumMemberDTO loadForumInfo(String uid, long id, long fieldId,
			Context context) throws HttpException, TweetException {
		init(context);
		ForumMemberDTO forumMember;
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/").append(uid).append("/forum/")
				.append(id).append("/").append(fieldId).append("/data")
				.toString();
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		forumMember = null;
		try {
			forumMember = gson.fromJson(result, ForumMemberDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return forumMember;
	}

	/**
	 * Same request with an optional curUid. formatUrl runs only when curUid is non-empty, so
	 * otherwise the URL is identical to the four-argument overload's.
	 */
	@Override
	public ForumMemberDTO loadForumInfo(String uid, long id, long fieldId,
			Context context, String curUid) throws HttpException,
			TweetException {
		init(context);
		ForumMemberDTO forumMember;
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/").append(uid).append("/forum/")
				.append(id).append("/").append(fieldId).append("/data")
				.toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(curUid)) {
			params.put("curUid", curUid);
			url = httpUtils.formatUrl(url, params);
		}
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		forumMember = null;
		try {
			forumMember = gson.fromJson(result, ForumMemberDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return forumMember;
	}

	/**
	 * Loads the member list of one forum field, with no user id in the path. Malformed JSON
	 * returns null.
	 */
	@Override
	public CategoryMembersDTO loadForumMembers(long id, long fieldId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/forum/").append(id).append("/")
				.append(fieldId).append("/member").toString();
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		CategoryMembersDTO categoryMembersDTO = null;
		try {
			categoryMembersDTO = gson.fromJson(result,
					CategoryMembersDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return categoryMembersDTO;
	}

	/**
	 * Zero means "no cursor" for both bounds. For example, min 0, max 50 and limit 20 send only
	 * maxIdNotIncludeSelf=50 and limit=20.
	 */
	@Override
	public ArrayList<PmClassifyDTO> loadPmClassify(String uid, int limit,
			long minIdNotIncludeSelf, long maxIdNotIncludeSelf, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/pm/").append(uid)
				.append("/classify/list/").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (minIdNotIncludeSelf != 0L)
			params.put("minIdNotIncludeSelf", minIdNotIncludeSelf);
		if (maxIdNotIncludeSelf != 0L)
			params.put("maxIdNotIncludeSelf", maxIdNotIncludeSelf);
		params.put("limit", limit);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Type type = new TypeToken<ArrayList<PmClassifyDTO>>() {
		}.getType();
		Gson gson = new Gson();
		ArrayList<PmClassifyDTO> pmClassifyList = null;
		try {
			pmClassifyList = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return pmClassifyList;
	}

	/**
	 * Updates one forum setting with the integer set in the form body, and returns the reply
	 * decoded as a flat string-to-string map.
	 */
	@Override
	public Map<String, String> sendForumSetting(String uid, long forumId,
			long fieldId, int set, Context context) throws HttpException,
			TweetException {
		String result = null;
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/").append(uid).append("/forum/")
				.append(forumId).append("/").append(fieldId)
				.append("/set/update").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("set", set);
		// Any exception from the POST, HttpException included, is printed and swallowed. That
		// leaves result null, so the method returns null instead of throwing.
		try {
			result = httpUtils.httpPostForString(context, url, params, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> map = null;
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		if (result != null) {
			try {
				map = gson.fromJson(result, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Posts a comment on an item. replyId and moduleType are sent only when non-null, while msg is
	 * always put into the form.
	 */
	@Override
	public WeiKeCommentDTO sendCommentOfWeike(String uid, String Id,
			String replyId, String moduleType, String msg, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/courseMicro/").append(uid)
				.append("/").append(Id).append("/comment").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		if (replyId != null) {
			params.put("replyId", replyId);
		}
		if (moduleType != null) {
			params.put("moduleType", moduleType);
		}
		params.put("msg", msg);
		String result = httpUtils.httpPostForString(context, url, params, null);
		Gson gson = new Gson();
		WeiKeCommentDTO weiKeComment = null;
		try {
			// The reply wraps the new comment and is converted with toWeiKeComment. A null reply
			// or malformed JSON returns null.
			WeiKeRespondCommDTO weiKeRespondCommDTO = gson.fromJson(result,
					WeiKeRespondCommDTO.class);
			if (weiKeRespondCommDTO != null) {
				weiKeComment = weiKeRespondCommDTO.toWeiKeComment();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return weiKeComment;
	}

	/**
	 * Deletes a comment through a GET ending in /remove/.
	 */
	@Override
	public boolean deleteCommentOfWeike(String uid, String replyId,
			Context context) throws HttpException, TweetException {
		init(context);
		boolean delResult = false;
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/courseMicroComment/").append(uid)
				.append("/").append(replyId).append("/remove/").toString();
		String result = httpUtils.httpGetForString(context, url);
		try {
			// The result is the success field of the reply object. A missing field gives false
			// through optBoolean, and a body org.json cannot parse is caught and also returns
			// false.
			JSONObject jo = new JSONObject(result);
			delResult = jo.optBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delResult;
	}

	/**
	 * Loads one page of threads of the given type. There is no exception handling, so a
	 * JsonSyntaxException from Gson reaches the caller under the throws Exception clause.
	 */
	@Override
	public ArrayList<ChannelDTO> loadChannelItem(String type, String uid,
			int pageNum, int limit, Context context) throws Exception {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/").append(uid)
				.append("/bbs/thread/list").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("page", pageNum);
		params.put("limit", limit);
		params.put("uid", uid);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		ArrayList<ChannelDTO> arrayList = gson.fromJson(result,
				new TypeToken<ArrayList<ChannelDTO>>() {
				}.getType());
		return arrayList;
	}

	/**
	 * Only loadTweets uses this, to store key_refresh_date.
	 */
	private SharedPreferenceUtils getSharedPreferences() {
		return AppContext.getSharedPreferenceUtils();
	}

	/**
	 * 删除考试、阅卷信息 remove/notification
	 */
	@Override
	public String deleteExamMessage(String uid, String id, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/").append(uid)
				.append("/remove/notification").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ids", id);
		url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(context, url);
	}

	/**
	 * 创建群聊
	 */
	@Override
	public ForumDTO createGroupChat(String uid, String fuids, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/forum/user/").append(uid)
				.append("/create").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("fuids", fuids);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		ForumDTO forum = null;
		try {
			forum = gson.fromJson(result, ForumDTO.class);
			// The parsed forum's forumId is copied into its id field, so getId returns the new
			// forum's id. Malformed JSON returns null.
			if (forum != null)
				forum.setId(forum.getForumId());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return forum;
	}

	/**
	 * 离开群聊
	 * 
	 */
	@Override
	public String leaveForum(String uid, long forumId, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/forum/").append(forumId)
				.append("/user/").append(uid).append("/cancel").toString();
		return httpUtils.httpGetForString(context, url);
	}

	/**
	 * 修改群聊名称
	 */
	@Override
	public boolean renameForumName(String uid, long forumId, String newName,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/forum/").append(forumId)
				.append("/user/").append(uid).append("/name/update").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", newName);
		String resultStr = resultStr = httpUtils.httpPostForString(context,
				url, params, null);
		JSONObject json = null;
		try {
			json = new JSONObject(resultStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json == null ? false : ((Boolean) json.opt("success")).booleanValue();
	}

	/**
	 * 修改群头像
	 */
	@Override
	public boolean changeForumAvatar(String uid, long forumId,
			String filePath, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/forum/").append(forumId)
				.append("/avatar/upload").toString();
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		LinkedList<String> fileNames = new LinkedList<String>();
		if (!StringUtils.isEmpty(filePath)) {
			attachments.put(filePath, new File(filePath));
			fileNames.add("forum_avatar.png");
		}
		String result = httpUtils.httpPostForString(url, null, attachments,
				fileNames);
		// The reply body is expected to be a bare JSON boolean; an empty body is treated as false.
		return Boolean.TRUE.equals(new Gson().fromJson(result, Boolean.class));
	}

	/**
	 * 添加或删除群员
	 */
	@Override
	public AddGroupMemResult forumMemberOperate(String uid, long forumId,
			String uids, boolean admin, boolean cancel, Context context)
			throws Exception {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/forum/").append(forumId)
				.append("/user/").append(uid).append("/member/operate")
				.toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uids", uids);
		params.put("admin", admin);
		params.put("cancel", cancel);
		url = httpUtils.formatUrl(url, params);
		AddGroupMemResult result = null;
		String resultStr = httpUtils.httpGetForString(context, url);
		result = new Gson().fromJson(resultStr, AddGroupMemResult.class);
		return result;
	}

	/**
	 * pageNum is sent both in the path and as the page query parameter. type is optional, and
	 * noHtml=1 is always added. Parse errors propagate.
	 */
	@Override
	public ArrayList<RelateMeDTO> loadRelateMeItem(String type, String uid,
			int pageNum, int limit, Context context) throws Exception {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/").append(uid).append("/relative/")
				.append(pageNum).append("/list").toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (type != null)
			params.put("type", type);
		params.put("page", pageNum);
		params.put("uid", uid);
		params.put("noHtml", 1);
		url = httpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		return gson.fromJson(result,
				new TypeToken<ArrayList<RelateMeDTO>>() {
				}.getType());
	}

	/**
	 * 发送通知回执
	 */
	@Override
	public String receiptNotification(String uid, String id, Context context)
			throws HttpException {
		init(context);
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/clazz/").append(uid)
				.append("/notice/simplt/").append(id).append("/receipt")
				.toString();
		String result = null;
		try {
			result = httpUtils.httpGetForString(context, url);
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * Joins a forum through a share link path built from uid, forumId and shareUid. Any exception
	 * is rethrown as is, and the raw response text is returned.
	 */
	@Override
	public String addGroupById(Context context, String uid, String forumId,
			String shareUid) throws Exception {
		init(context);
		String resultStr = null;
		try {
			String url = new StringBuilder().append(httpUtils.getHost())
					.append("services/lexin/forum/").append(uid)
					.append("/join/").append(forumId).append("/by/")
					.append(shareUid).toString();
			resultStr = httpUtils.httpGetForString(context, url);
		} catch (Exception e) {
			throw e;
		}
		return resultStr;
	}

}
