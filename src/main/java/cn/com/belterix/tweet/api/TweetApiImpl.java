/*
 * Wraps the server's "services/lexin/" HTTP endpoints for feeds, notices, homework, praise, votes,
 * relays, filter trees, class files, exams, forums and channels. Most methods call init to fetch
 * the shared HttpUtils and cache once, build a URL from the host plus path segments, append query
 * parameters through HttpUtils.formatUrl, issue a GET or POST, and parse the JSON with Gson. Paged
 * loaders write their results into the caller's Pager instead of returning them. loadTweets also
 * stores a refresh time in shared preferences and rebuilds the app-wide update-data map. Error
 * handling differs per method: some throw on non-JSON replies, while others swallow parse errors
 * and return null.
 */
package cn.com.belterix.tweet.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.HomeworkDTO;
import cn.com.belterix.clover.manager.dto.NewSiftDTO;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.dto.RelateMeDTO;
import cn.com.belterix.clover.manager.dto.RelayResultDto;
import cn.com.belterix.clover.manager.dto.ServerResult;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.manager.dto.TweetSiftDTO;
import cn.com.belterix.clover.manager.dto.UpdateData;
import cn.com.belterix.clover.manager.dto.VoteResultDTO;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.exam.bean.ExamStds;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.entity.TweetList;
import cn.com.belterix.tweet.entity.TweetResult;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.TweetItemDetial;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.CacheUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/***
 * @decrption 发文接口实现类
 *
 */
public class TweetApiImpl implements TweetApi {
	public static final String TAG = "Clover-TweetApiImpl";

	/**
	 * Stays null until init runs, and init uses that null check to decide whether to fetch its
	 * dependencies.
	 */
	private HttpUtils httpUtils;
	/**
	 * Assigned in the same branch as httpUtils, so both become non-null together;
	 * loadTweetFromCache reads tweet lists from it.
	 */
	private CacheUtils cacheUtilsForTweet;
	
	private Gson gsonNormal = new Gson();

	/**
	 * 初始化
	 */
	private void init(Context ctx) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			cacheUtilsForTweet = AppContext.getInstance().getCacheUtils();
		}
	}

	@Override
	public List<TweetItem> loadTweets(String preId, String nextId, long dateline, int limit, Tweet.TweetType type) throws HttpException, TweetException {
		// init must run before httpUtils.getHost() below, or the first call would dereference a
		// null field.
		init(null);
		AppContext context = AppContext.getInstance();
		String userId = context.getHost().getId();

		List<TweetItem> tweets = new ArrayList<TweetItem>();
		String url;
		// With no filter, the versioned ".../new/v" endpoint is used; it replies with a
		// TweetResult wrapper that carries a version. With a filter, the plain list endpoint is
		// used, which replies with a bare JSON array (see the parse branch below).
		if(type == null){
			url = httpUtils.getHost() + "services/lexin/feed/" + userId + "/list/1/new/v";
		}else{
			url = httpUtils.getHost() + "services/lexin/feed/" + userId + "/list/1";
		}
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		// preId is an exclusive lower id bound and nextId an exclusive upper id bound; both are
		// sent when both are non-empty.
		if(!StringUtils.isEmpty(preId)){
			params.put("minIdNotIncludeSelf", preId);
		}
		if(!StringUtils.isEmpty(nextId)){
			params.put("maxIdNotIncludeSelf", nextId);
		}
		if(type != null){
			params.put("filter", type.getTypeParam());
		}
		// -1 is the sentinel for "no dateline", so the parameter is then left out of the query.
		if(dateline != -1L){
			params.put("dateline", dateline);
		}
		params.put("noHtml", 1);//不收取消息的html标签
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		// A non-JSON reply fails fast before Gson is reached.
		if (!StringUtils.isJson(result)) {
			throw new TweetException(R.string.ex_response_illegal, context);
		}else{
			try{
				List<TweetDTO> retList;
				// The parse shape must match the endpoint chosen above: array for filtered
				// requests, wrapper object otherwise.
				if(type != null){
					retList = gsonNormal.fromJson(result, new TypeToken<List<TweetDTO>>() {}.getType());
				}else{
					TweetResult tr = gsonNormal.fromJson(result, TweetResult.class);
					retList = tr.data;
					//客户端根据服务器版本信息作出变化
					AppContext.getInstance().getSettingManager().compareVersion(tr.version);
				}
				// If the list is empty, the method returns an empty list and leaves the stored
				// refresh date and update map untouched.
				if(!CollectionUtils.isEmpty(retList)){
					for(TweetDTO stu :retList){
						// DTOs with an empty id are dropped, so the returned list can be shorter
						// than the reply.
						if(!StringUtils.isEmpty(stu.getId())){
							tweets.add(stu.toTweetItem());
						}
					}				
				
					// Only the first DTO's updateTime and updateData are read, so the server is
					// expected to put the feed-wide values there.
					long updateTime = -1L;
					List<UpdateData> updateDatas = null;
					if(retList.size() > 0){
						updateTime = retList.get(0).getUpdateTime();
						updateDatas = retList.get(0).getUpdateData();
					}
					// The refresh time is stored under the user id plus "_refresh_date"; for user
					// "42" the key is "42_refresh_date".
					if(updateTime != -1L) {
						// 记录首次动态刷新时间与刷新动态数据
						getSharedPreferences().put(userId + "_refresh_date", updateTime);
					}
					// The shared map is cleared before it is refilled, so entries from an earlier
					// refresh do not survive. Entries are keyed by id, so a later duplicate id
					// overwrites the earlier one.
					Map<String, UpdateData> updateDataMaps = AppContext.getInstance().getUpdataMaps();
					updateDataMaps.clear();
					if (!CollectionUtils.isEmpty(updateDatas)) {
						for (UpdateData updateData : updateDatas) {
							updateDataMaps.put(updateData.getId(), updateData);
						}
					}
				}
			}catch(Exception e){
				throw new TweetException(R.string.ex_response_illegal,context);
			}
		}
		return tweets;
	}

	@Override
	public void loadTweetsOfAtMe(String userId, Pager<TweetItem> pager, Context context) throws HttpException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/relative/" + userId + "/message/" + pager.getCurrentPage();
		String result = httpUtils.httpGetForString(context, url);

		List<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			List<TweetDTO> retList = gsonNormal.fromJson(result, new TypeToken<List<TweetDTO>>() {}.getType());
			for(TweetDTO stu :retList){
				TweetItem tweet = stu.toTweetItem();
				tweet.setTitle("");
				tweets.add(tweet);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		pager.setContent(tweets);
	}

	@Override
	public void loadTweetsOfComment(String userId, Pager<TweetItem> pager, Context context) throws HttpException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/comment/" + userId + "/message/" + pager.getCurrentPage();
		String result = httpUtils.httpGetForString(context, url);

		List<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			List<TweetDTO> retList = gsonNormal.fromJson(result, new TypeToken<List<TweetDTO>>() {}.getType());
			for(TweetDTO stu :retList){
				TweetItem tweet = stu.toTweetItem();
				tweet.setTitle("");
				tweets.add(tweet);
			}
			pager.setContent(tweets);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	@Deprecated
	public void loadNotifications(String userId, String classroomId, Pager<TweetItem> pager, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/class/" + classroomId + "/notice/"
				+ pager.getCurrentPage();
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("limit", pager.getRecordsNumber());
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		
		List<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			List<TweetDTO> retList = gsonNormal.fromJson(result, new TypeToken<List<TweetDTO>>() {}.getType());
			for(TweetDTO stu :retList){
				TweetItem tweet = stu.toTweetItem();
				// The owner label becomes the owner name, a space, then the limit title; for
				// example "Teacher" and "Class 2" give "Teacher Class 2".
				tweet.setOwenerName(tweet.getOwenerName() + " " + stu.getLimitTitle());
				tweets.add(tweet);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		pager.setContent(tweets);
	}

	@Override
	public void adminLoadNotifications(String userId, String classroomId, Pager<TweetItem> pager, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/admin/" + userId + "/grade/" + classroomId
				+ "/notice/" + pager.getCurrentPage();
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("limit", pager.getRecordsNumber());
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		
		List<TweetItem> tweets = new ArrayList<TweetItem>();
		try {
			List<TweetDTO> retList = gsonNormal.fromJson(result, new TypeToken<List<TweetDTO>>() {}.getType());
			for(TweetDTO stu :retList){
				TweetItem tweet = stu.toTweetItem();
				tweet.setOwenerName(tweet.getOwenerName() + " " + stu.getLimitTitle());
				tweets.add(tweet);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		pager.setContent(tweets);
	}

	@Override
	public void loadHomeworks(String userId, Pager<TweetItem> pager, String courseId, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/course/" + courseId + "/homework/" + userId
				+ "/list";
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("pageNum", pager.getCurrentPage());
		params.put("limit", pager.getRecordsNumber());
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);

		try {
			// The TweetException thrown here is not caught by the JsonSyntaxException handler
			// below, so it reaches the caller.
			if (!StringUtils.isJson(result)) {
				//如果不是json，抛异常
				throw new TweetException(R.string.ex_response_illegal, context);
			}
			List<TweetItem> tweets = new ArrayList<TweetItem>();
			List<HomeworkDTO> retList = gsonNormal.fromJson(result, new TypeToken<List<HomeworkDTO>>() {}.getType());
			for (HomeworkDTO stu : retList) {
				tweets.add(stu.toTweet(httpUtils.getHost()));
			}
			pager.setContent(tweets);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadTweetsOfPraise(String userId, Pager<TweetItem> pager, Context context) throws HttpException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/praise/" + userId + "/user/" + pager.getCurrentPage();
		String result = httpUtils.httpGetForString(context, url);
		
		if (!StringUtils.isJson(result)) {
			throw new HttpException(R.string.ex_response_illegal, context);
		}else{
			List<TweetItem> tweets = new ArrayList<TweetItem>();
			try {
				List<TweetDTO> retList = gsonNormal.fromJson(result, new TypeToken<List<TweetDTO>>() {}.getType());
				for(TweetDTO stu :retList){
					TweetItem tweet = stu.toTweetItem();
					tweets.add(tweet);
				}
				pager.setContent(tweets);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public String publishNote(String userId, Tweet note, Context context) throws HttpException, TweetException {
        init(context);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("content", note.getEditorWords());//文本
        parameters.put("permission", note.getVisual());//分享
        parameters.put("uuid", StringUtils.getUUID());//uuid

        if(note.getEmotionId() > 0) parameters.put("mood", note.getEmotionId());//心情
        if (!StringUtils.isEmpty(note.getRelative()))
            parameters.put("relative", note.getRelative());//@人员

        // The LinkedHashMap keeps insertion order (voice first, then pictures in list order),
        // which keeps attachments in step with the fileNames list built alongside it.
        Map<String, File> attachments = new LinkedHashMap<String, File>();
        List<String> fileNames = new LinkedList<String>();
        String s = null;
        try {
            //语音
            FoxAudio voice = gsonNormal.fromJson(note.getVoiceJson(), FoxAudio.class);
            if (voice != null) {
                parameters.put("duration", voice.getLength());
                // Each attachment is keyed by its local URI and read from that path as a file.
                attachments.put(voice.getUri(), new File(voice.getUri()));
                // The file name is the toString of the media object with all spaces removed.
                fileNames.add(voice.obj.toString().replaceAll(" ", ""));
            }
            //图片
            List<FoxBitmap> pictures = gsonNormal.fromJson(note.getPicturesJson(),
                    new TypeToken<List<FoxBitmap>>() {
                    }.getType());
            if (!CollectionUtils.isEmpty(pictures)) {
                for (FoxBitmap pic : pictures) {
                    attachments.put(pic.getUri(), new File(pic.getUri()));
                    fileNames.add(pic.obj.toString().replaceAll(" ", ""));
                }
            }
            String url = httpUtils.getHost() + "services/lexin/postMessage/essay/" + userId + "/publish";
            s = httpUtils.httpPostForString(context, url, parameters, attachments, fileNames);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
	public boolean deleteTweet(String userId, Tweet tweet, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/feed/" + tweet.getId() + "/message/delete";
		String result = httpUtils.httpGetForString(context, url);
		try {
			if (!StringUtils.isJson(result)) {
				throw new TweetException(R.string.ex_response_illegal, context);
			}else{
				Gson gson = new Gson();
				ServerResult serverResult = gson.fromJson(result, ServerResult.class);
				if(serverResult == null){
					throw new TweetException(R.string.ex_response_illegal, context);
				}else if(!serverResult.getSuccess()){
					throw new TweetException(serverResult.getMessage());
				}else{
					return true;
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void deleteHomework(String userId, Tweet tweet, String courseId, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/course/homework/" + tweet.getId() + "/delete";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("courseId", tweet.getCourseId());
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		try {
			if (!StringUtils.isJson(result)) {
				throw new TweetException(R.string.ex_response_illegal, context);
			}else{
				Gson gson = new Gson();
				ServerResult serverResult = gson.fromJson(result, ServerResult.class);
				if(serverResult == null){
					throw new TweetException(R.string.ex_response_illegal, context);
				}else if(!serverResult.getSuccess()){
					throw new TweetException(serverResult.getMessage());
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public TweetItem findTweetBy(String userId, String id, String tweetModule, Context context) throws HttpException, TweetException {
		init(context);
		TweetItem tweetItem = null;
		String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/" + tweetModule + "/" + id
				+ "/message";
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("noHtml", 1);//不收取消息的html标签
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		if(!StringUtils.isEmpty(result)){
			try{
				TweetDTO tweetDTO = gsonNormal.fromJson(result, TweetDTO.class);
				if(tweetDTO == null || !tweetDTO.isSuccess()){//空值和接口错误时，抛异常
					throw new TweetException(tweetDTO.getMessage());
				}else{
					tweetItem = tweetDTO.toTweetItem();
				}
			}catch(Exception e){
				throw new TweetException(e.getMessage());
			}
		}
		return tweetItem;
	}

	@Override
	public PraiseResultDTO praise(String userId, String module, String moduleId, Context context) throws HttpException, TweetException {
		init(context);
		PraiseResultDTO resultObj = null;
		String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/" + module + "/" + moduleId
				+ "/praise";
		String result = httpUtils.httpGetForString(context, url);
		if (!StringUtils.isJson(result)) {
			throw new TweetException(R.string.ex_response_illegal, context);
		} else {
			try {
				Gson gson = new Gson();
				resultObj = gson.fromJson(result, PraiseResultDTO.class);
				if (!resultObj.getSuccess()) {//接口错误时，抛异常
					throw new TweetException(resultObj.getMessage());
				}
			} catch (JsonSyntaxException e) {
				throw new TweetException(e.getMessage());
			}
		}
		return resultObj;
	}

	@Override
	public List<TweetItem> loadTweetFromCache(String cacheName) {
		init(null);
		List<TweetItem> list = null;
		TweetList tweetListModel = (TweetList) cacheUtilsForTweet.readObject(cacheName);
		if (tweetListModel != null && tweetListModel.getTweets() != null) {
			list = tweetListModel.getTweets();
		}
		return list;
	}

	@Override
	public Vote vote(String userId, String voteId, String answerIds, Context context) throws HttpException, TweetException {
		Vote vote = null;
		init(context);

		String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/save/vote/" + voteId + "/answer";
		Map<String, Object> params = new HashMap<String, Object>();
		// answerIds is left out when empty. The same map is used both for the query string and as
		// the POST parameters.
		if(!StringUtils.isEmpty(answerIds)) params.put("answerIds", answerIds);
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpPostForString(context, url,params,null);
		if (!StringUtils.isJson(result)) {
			throw new TweetException(R.string.ex_response_illegal, context);
		}else{
			try{
				Gson gson = new Gson();
				VoteResultDTO dto = gson.fromJson(result, VoteResultDTO.class);
				// Returns the Vote only on success. A null or unsuccessful result throws, while a
				// JSON syntax error is swallowed and null is returned.
				if(dto == null){
					throw new TweetException(R.string.ex_response_illegal, context);
				}else if(!dto.getSuccess()){
					throw new TweetException(dto.getMessage());
				}else{
					vote = dto.getVote();
				}
			}catch(JsonSyntaxException e){
				e.printStackTrace();
			}
		}
		return vote;
	}

	@Override
	public TweetItemDetial loadTweetItemDetials(String userId, String tweetId, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/feed/" + tweetId + "/stateCount";
		Map<String,Object> params = new HashMap<String, Object>(1);
		params.put("noHtml", 1);//不收取消息的html标签
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		if (!StringUtils.isJson(result)) {
			throw new TweetException(R.string.ex_response_illegal, context);
		}else{
			try {
				Gson gson = new Gson();
				return gson.fromJson(result, TweetItemDetial.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String relay(String userId, String relayTweetId, TweetItem note, int permission) throws HttpException, TweetException {
		RelayResultDto resultObj = null;
		init(null);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("permission", permission);//分享权限
		// The message is optional, so an empty relay text sends only the permission.
		if (!StringUtils.isEmpty(note.getEditorWords())) {
			parameters.put("message", note.getEditorWords());//文本
		}

		String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/share/" + relayTweetId;
		String result = httpUtils.httpPostForString(url, parameters, null);

		try {
			resultObj = gsonNormal.fromJson(result, RelayResultDto.class);
			return resultObj != null && resultObj.getSuccess()?resultObj.getFeedId():null;
		} catch (JsonSyntaxException e) {
			throw new TweetException(e.getMessage());
		}
	}

	@Override
	public HashMap<String, Object>loadSiftOfWeike(String userId, Context context,boolean isMyWeik) throws HttpException, TweetException {
		init(context);

		String url = httpUtils.getHost() + "services/lexin/course/micro/" + userId + "/subject/";
		// The teacherId filter is added only when the logged-in host is a teacher and asks for
		// their own items; in every other case the unfiltered subject list is fetched.
		if(AppContext.getInstance().getHost().isTeacher() && isMyWeik) {
			HashMap<String, Object>params = new HashMap<String,Object>();
			params.put("teacherId", userId);
			url = HttpUtils.formatUrl(url, params);
		}

		String result = httpUtils.httpGetForString(context, url);
		TweetSiftDTO tweetSother = new TweetSiftDTO();
		// Parsing and shaping of the reply is delegated to TweetSiftDTO.getData, which returns the
		// map as is.
		return tweetSother.getData(result);
	}

	@Override
	public HashMap<String, Object> loadSiftOfExam(String userId, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/courseSubject/" + userId + "/list";
		String result = httpUtils.httpGetForString(context, url);
		TweetSiftDTO tweetSother = new TweetSiftDTO();
		return tweetSother.getData(result);
	}
	@Override
	public NewSiftDTO loadNewSiftOfExamAndWeike(String action,String userId, String levelId,String subjectId,String versionId,String gradeId,String schoolId, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/course/" + userId + "/struct/filter/list";
		HashMap<String, Object>params = new HashMap<String,Object>();
		// Only the "action_custum" action restricts the tree to the user as teacher. Each empty id
		// below is left out, so fewer filters give a broader tree.
		if("action_custum".equals(action))
			params.put("teacherId",userId);
		if(!StringUtils.isEmpty(levelId))
			params.put("levelId",levelId);
		if (!StringUtils.isEmpty(subjectId))
			params.put("subjectId", subjectId);
		if (!StringUtils.isEmpty(versionId))
			params.put("versionId", versionId);
		if (!StringUtils.isEmpty(gradeId))
			params.put("gradeId", gradeId);
		if (!StringUtils.isEmpty(schoolId))
			params.put("schoolId", schoolId);
		url = HttpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		NewSiftDTO newSift = null;
		// A parse failure is swallowed, and null is returned instead.
		try{
			newSift = gson.fromJson(result, NewSiftDTO.class);
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
		return newSift;
	}

	@Override
	public NewSiftDTO loadNewSiftOfOpenWk(String userId, String levelId,String subjectId,String versionId,String gradeId, Context context) throws HttpException, TweetException {
		init(context);

		String url = httpUtils.getHost() + "services/lexin/global/micro/category/get";
		HashMap<String, Object>params = new HashMap<String,Object>();
		if(!StringUtils.isEmpty(levelId))
			params.put("levelId",levelId);
		if (!StringUtils.isEmpty(subjectId))
			params.put("subjectId", subjectId);
		if (!StringUtils.isEmpty(versionId))
			params.put("versionId", versionId);
		if (!StringUtils.isEmpty(gradeId))
			params.put("gradeId", gradeId);
		url = HttpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		NewSiftDTO newSift = null;
		try{
			newSift = gson.fromJson(result, NewSiftDTO.class);
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
		return newSift;
	}

	/**
	 * 班级文件列表
	 */
	@Override
	public ArrayList<ClassFileDTO> loadClassFiles(String classId, String uid, String searchName, int limit, String minIdNotIncludeSelf, String maxIdNotIncludeSelf, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/user/" + uid + "/class/lib/list";
		HashMap<String,Object> params = new HashMap<String, Object>();
		// The search name is URL-encoded before formatUrl adds it to the query.
		if (!StringUtils.isEmpty(searchName))
		{
			params.put("name", StringUtils.encodeURL(searchName));
		}
		// The id bounds are checked only for null, so an empty string is still sent as a
		// parameter.
		if(minIdNotIncludeSelf!=null)
		{
			params.put("minIdNotIncludeSelf",minIdNotIncludeSelf);
		}
		if(maxIdNotIncludeSelf!=null)
		{
			params.put("maxIdNotIncludeSelf",maxIdNotIncludeSelf);
		}
		if(classId !=null)
			params.put("classId",classId);
		params.put("limit",limit);
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Type type = new TypeToken<ArrayList<ClassFileDTO>>(){}.getType();
		Gson gson = new Gson();
		ArrayList<ClassFileDTO> classFileDTODatas = null;
		try {
			classFileDTODatas = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return classFileDTODatas;
	}

	@Override
	public ExamStds loadExamStds(String classId, long examId, Context context) throws HttpException, TweetException {
		init(context);
		AppContext appContext = (AppContext)context.getApplicationContext();
		String uid = appContext.getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/course/" + uid + "/examStds/" + examId +"/class/"+classId;
		String result = httpUtils.httpGetForString(context, url);

		Type type = new TypeToken<ExamStds>() {}.getType();
		Gson gson = new Gson();
		ExamStds examStds = null;
		try {
			examStds = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return examStds;
	}

	@Override
	public ForumMemberDTO loadForumInfo(String uid, long id, long fieldId, Context context, String curUid) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/" + uid + "/forum/" + id + "/" + fieldId +"/data";
		HashMap<String,Object> params = new HashMap<>();
		if(!StringUtils.isEmpty(curUid)){
			params.put("curUid",curUid);
			url =HttpUtils.formatUrl(url,params);
		}
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		ForumMemberDTO forumMember = null;
		try {
			forumMember = gson.fromJson(result,ForumMemberDTO.class);
		}catch (JsonSyntaxException e ){
			e.printStackTrace();
		}
		return forumMember;
	}

	@Override
	public ArrayList<ChannelDTO> loadChannelItem(String type, String uid, int pageNum, int limit, Context context) throws Exception {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/" + uid + "/bbs/thread/list";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type",type);
		params.put("page",pageNum);
		params.put("limit",limit);
		params.put("uid",uid);
		url = HttpUtils.formatUrl(url, params);
		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		return gson.fromJson(result,new TypeToken<ArrayList<ChannelDTO>>(){}.getType());
	}

	/**
	 * Returns the app-wide preference helper that loadTweets uses to store the refresh time.
	 */
	private SharedPreferenceUtils getSharedPreferences() {
		return AppContext.getSharedPreferenceUtils();
	}

	@Override
	public ArrayList<RelateMeDTO> loadRelateMeItem(String type, String uid, int pageNum, int limit, Context context) throws Exception {
		init(context);
		String url =null;
		url = httpUtils.getHost() + "services/lexin/"+uid+"/relative/"+pageNum+"/list";
		HashMap<String,Object> params = new HashMap<>();
		if(type != null){
			params.put("type",type);
		}
		params.put("page",pageNum);
		params.put("uid",uid);
		params.put("noHtml", 1);//不收取消息的html标签
		url = HttpUtils.formatUrl(url,params);
		String result = httpUtils.httpGetForString(context,url);
		Gson gson = new Gson();
		return gson.fromJson(result,new TypeToken<ArrayList<RelateMeDTO>>(){}.getType());
	}
	@Override
	public String addGroupById(Context context , String uid, String forumId, String shareUid) throws Exception {
		init(context);
		String result = null;
		String url = null;
		try {
			url = httpUtils.getHost() + "services/lexin/forum/" + uid + "/join/" + forumId+"/by/"+shareUid;
			result = httpUtils.httpGetForString(context,url);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

}
