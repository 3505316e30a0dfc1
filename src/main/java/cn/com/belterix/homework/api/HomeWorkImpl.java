/*
 * Client for the homework REST service. Each method builds a URL from the shared host, with user,
 * homework or class ids as path segments, and sends a GET or POST through the lazily obtained
 * HttpUtils bean. It then returns the raw body or parses it. Every method runs init first, since
 * httpUtils stays null until then. A Gson parse failure is printed and gives a null return, while
 * exceptions from the HTTP call itself are not caught and reach the caller. Publishing, correcting
 * and answering homework post form fields together with attached files.
 */
package cn.com.belterix.homework.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.homework.bean.HWClassReceiverDTO;
import cn.com.belterix.homework.bean.HWClassesDTO;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkContentDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkImpl implements HomeWorkService{

	/**
	 * Obtained once from the bean factory by init and shared by all methods.
	 */
	private HttpUtils httpUtils;

	/**
	 * ctx is not read, which is why sendHomeWorks can pass null; only the first call, while
	 * httpUtils is still null, does any work.
	 */
	private void init(Context ctx) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
	}

	/**
	 * Fetches one page of the user's homework list. flag 0 is left out of the query, and teacherId
	 * is added only when non-null, so an empty string is still sent. A body Gson cannot parse
	 * gives null.
	 */
	@Override
	public ArrayList<HomeWorkDTO> loadHomeWorks(String userId, String teacherId, int flag, int pager, int limit, Context context)
			throws HttpException, TweetException {
		init(context); 
		String url =  httpUtils.getHost() + "services/lexin/homework/list/"
				+ userId;

		HashMap<String, Object> params = new HashMap<String, Object>();
		if (flag != 0) {
			params.put("flag", flag);
		}
		params.put("page", pager);
		params.put("limit", limit);
		params.put("version", 1);
		if(teacherId != null)
			params.put("teacherId", teacherId);
		url = HttpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ArrayList<HomeWorkDTO>>() {
		}.getType();
		ArrayList<HomeWorkDTO> homeWorkDatas = null;
		try {
			homeWorkDatas = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return homeWorkDatas;

	}

	/**
	 * Unlike the paged calls, version is written straight into the URL because no other query
	 * parameters are needed.
	 */
	@Override
	public HomeWorkContentDTO loadHomeWorkContent(String userId,
			String hwId, Context context) throws HttpException, TweetException {
		init(context);
		String url =  httpUtils.getHost() + "services/lexin/homework/"
				+ userId + "/content/" + hwId + "?version=1";

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		HomeWorkContentDTO homeWorkContent = null;
		try {
			homeWorkContent = gson.fromJson(result, HomeWorkContentDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return homeWorkContent;

	}

	/**
	 * Reads the answer record for one homework as a single HWStudentWorksDTO object, with no
	 * paging.
	 */
	@Override
	public HWStudentWorksDTO loadHomeWorkAttach(String userId,
			String hwId, Context context) throws HttpException, TweetException {
		init(context);
		String url =  httpUtils.getHost() + "services/lexin/homework/"
				+ userId + "/answer/" + hwId + "/list";

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		HWStudentWorksDTO attach= null;
		try {
			attach =  gson.fromJson(result, HWStudentWorksDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return attach;
	}

	/**
	 * Reads an array of HWTeacherSiftDTO for the user; the result is null when Gson cannot parse
	 * the body.
	 */
	@Override
	public ArrayList<HWTeacherSiftDTO> loadHomeWorkSift(String userId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url =  httpUtils.getHost() + "services/lexin/homework/"
				+ userId + "/teacher/list";

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWTeacherSiftDTO>>() {
		}.getType();
		ArrayList<HWTeacherSiftDTO> teacherDatas = null;
		try {
			teacherDatas = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return teacherDatas;
	}

	/**
	 * Older paged answer lookup that reads a bare JSON array; the overload below takes a class id
	 * and reads one HWStudentWorksList object instead.
	 */
	@Deprecated
	@Override
	public ArrayList<HWStudentWorksDTO> loadStudentWorks(String userId,
			String hwId, int pager, int limit, Context context)
					throws HttpException, TweetException {
		init(context);
		String url =  httpUtils.getHost() + "services/lexin/homework/"
				+ userId + "/answers/" + hwId + "/get";

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", pager);
		params.put("limit", limit);
		params.put("version", 1);
		url = HttpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWStudentWorksDTO>>() {
		}.getType();
		ArrayList<HWStudentWorksDTO> studentWorks = null;
		try {
			studentWorks = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return studentWorks;
	}

	/**
	 * Same paging parameters as the older overload, but the path goes through course/homework and
	 * ends with the class id and a student segment. The body is read as one wrapper object rather
	 * than an array.
	 */
	@Override
	public HWStudentWorksList loadStudentWorks(String classId,
			String userId, String hwId, int pager, int limit,
			Context context) throws HttpException, TweetException {
		init(context);
		String url =  httpUtils.getHost() + "services/lexin/course/homework/"
				+ userId + "/answers/" + hwId + "/get/" + classId + "/student";

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", pager);
		params.put("limit", limit);
		params.put("version", 1);
		url = HttpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<HWStudentWorksList>() {
		}.getType();
		HWStudentWorksList studentWorks = null;
		try {
			studentWorks = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return studentWorks;
	}
	
	/**
	 * hasSubmit and hasCorrect are always sent, including 0, and no version parameter is added,
	 * unlike the other paged calls.
	 */
	@Override
	public HWStudentWorksList newLoadStudentWorks(String userId,
			String hwId, int pager, int limit,int hasSubmit, int hasCorrect,
			Context context) throws HttpException, TweetException {
		init(context);
		String url =  httpUtils.getHost() + "services/lexin/homework/"
				+ userId + "/answers/" + hwId + "/get/student";

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", pager);
		params.put("limit", limit);
		params.put("hasSubmit", hasSubmit);
		params.put("hasCorrect", hasCorrect);
		url = HttpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<HWStudentWorksList>() {
		}.getType();
		HWStudentWorksList studentWorks = null;
		try {
			studentWorks = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return studentWorks;
	}

	/**
	 * Deletion goes through a GET on the del path. The result is the server's parsed Result, or
	 * null when the body cannot be parsed.
	 */
	@Override
	public Result deleteHomework(String userId, String hwId, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + userId
				+ "/del/" + hwId;

		HashMap<String, Object> params = new HashMap<String, Object>();

		url = HttpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<Result>() {
		}.getType();
		Result deleteResult = null;
		try {
			deleteResult = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return deleteResult;
	}

	/**
	 * Reads an array of HWClassesDTO from the user's clazz/list path; the URL keeps its trailing
	 * slash and has no query parameters.
	 */
	@Override
	public ArrayList<HWClassesDTO> loadHWClasses(String userId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + userId
				+ "/clazz/list/";

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWClassesDTO>>() {
		}.getType();
		ArrayList<HWClassesDTO> HWClasses = null;
		try {
			HWClasses = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return HWClasses;
	}

	/**
	 * Receivers are looked up by class id alone; no user id is part of this path.
	 */
	@Override
	public ArrayList<HWClassReceiverDTO> loadHWClassReceivers(
			String classId, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/clazz/"
			        + classId + "/stds";

		String result = httpUtils.httpGetForString(context, url);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWClassReceiverDTO>>() {
		}.getType();
		ArrayList<HWClassReceiverDTO> HWClassReceivers = null;
		try {
			HWClassReceivers = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return HWClassReceivers;
	}



	/**
	 * Publishes a homework as a multipart POST under the current host's id, which is taken from
	 * AppContext rather than from a parameter. courseId is sent as the students field and
	 * subjectId as the classes field, each only when non-empty. The raw response body is returned
	 * for the caller to interpret.
	 */
	@Override
	public String sendHomeWorks(TweetItem homework, String subjectId,
			String courseId, List<String> students, String homeworkType,
			String readResource) throws HttpException, TweetException {
		// init ignores its argument, so null is enough here.
		init(null);
		AppContext context = AppContext.getInstance();
		String userId = context.getHost().getId();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("content", homework.getEditorWords());
		if (!StringUtils.isEmpty(homeworkType)) {
			parameters.put("homeworkType", homeworkType);
		}
		if (!StringUtils.isEmpty(readResource)) {
			parameters.put("readResource", readResource);
		}
		if (!StringUtils.isEmpty(courseId)) {
			parameters.put("students", courseId);
		}
		if (!StringUtils.isEmpty(subjectId)) {
			parameters.put("classes", subjectId);
		}
		// files and attachMsgNames are filled in the same order, pictures first and then the voice
		// clip, so each name lines up with its file by position; LinkedHashMap keeps that
		// insertion order.
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		LinkedList<String> attachMsgNames = new LinkedList<String>();

		String result = null;
		try {
			List<FoxBitmap> pics = homework.getPictures();
			if (!CollectionUtils.isEmpty(pics)) {
				for (FoxBitmap fb : pics) {
					File file = new File(fb.getUri());
					// Any missing picture aborts the whole publish with TweetException before a
					// request is made.
					if (file == null || !file.exists()) {
						throw new TweetException(R.string.ex_picture_not_found,
								context);
					}
					files.put(fb.getUri(), file);
					// The attachment name is the media object's text with all spaces removed.
					attachMsgNames.add(fb.obj.toString().replaceAll(" ", ""));
				}
			}
			FoxAudio fa = homework.getVoice();
			
			if (fa != null) {
				File file = new File(fa.getUri());
				if (file == null || !file.exists()) {
					throw new TweetException(R.string.ex_voice_not_found,
							context);
				}
				files.put(fa.getUri(), file);
				// Only a voice attachment adds a duration field, taken from the clip length.
				parameters.put("duration", fa.getLength());
				attachMsgNames.add(fa.obj.toString().replaceAll(" ", ""));
			}
			String url = httpUtils.getHost() + "services/lexin/homework/publish/"
					+ userId;
			result = httpUtils.httpPostForString(context, url, parameters, files, attachMsgNames);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends the star flag by GET and reads the boolean success field of the reply. A missing field
	 * and a body that is not a JSON object both give false.
	 */
	@Override
	public boolean markStar(String userId, String id, int flag, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + userId
				+ "/fav/" + id + "/star";

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("flag", flag);
		url = HttpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);
		boolean markState;
		try {
			JSONObject jsonObject = new JSONObject(result);
			markState = jsonObject.optBoolean("success");
		} catch (JSONException e){
			markState = false;
			e.printStackTrace();
		} 
		
		return markState;
	}

	@Override
	public ArrayList<HWClassReceiverDTO> searchReceiver(String userId,
			String name, Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + userId
				+ "/student/search";

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The search is a POST carrying the name and a fixed limit of 100, with no files attached.
		params.put("name", name);
		params.put("limit", 100);

		String result = httpUtils.httpPostForString(context, url, params, null);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWClassReceiverDTO>>() {
		}.getType();
		ArrayList<HWClassReceiverDTO> HWClassReceivers = null;
		try {
			HWClassReceivers = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return HWClassReceivers;
	}
	
	/**
	 * Returns the raw JSON body. The user id comes from the context's application object, so that
	 * object must be an AppContext, or the cast throws ClassCastException.
	 */
	@Override
	public String getHomeWorkClasses(Context context, String id) throws HttpException {
		init(context);
		String uid = ((AppContext) context.getApplicationContext()).getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/course/homework/" + uid
				+ "/answers/" + id +  "/get/class";
		return httpUtils.httpGetForString(context, url);
	}

	/**
	 * GET whose path holds the uid, homework id and student uid, with the excellent value in the
	 * query string. Returns null when the reply cannot be mapped to MsgResult.
	 */
	@Override
	public MsgResult setExcellentHomework(Context context, String uid, String id,
			String stduid, int excellent) throws HttpException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + uid + "/" + id + "/" + stduid + "/excellent";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("excellent", excellent);
		url = HttpUtils.formatUrl(url, params);
		String json = httpUtils.httpGetForString(context, url);
		MsgResult result = null;
		try {
			result = new Gson().fromJson(json, new TypeToken<MsgResult>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends the comment as a POST form with no files; the path carries the uid, the homework id
	 * and correcthid.
	 */
	@Override
	public MsgResult fallbackHomework(Context context, String uid, String id,
			String correcthid, String comment) throws HttpException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + uid + "/" + id + "/" + correcthid + "/fallbackHomework";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("comment", comment);
		String json = httpUtils.httpPostForString(context, url, params, null);
		MsgResult result = null;
		try {
			result = new Gson().fromJson(json, new TypeToken<MsgResult>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Posts a correction as multipart form data. The teacher id comes from the current host and
	 * appears in the URL, and tuid, suid and homeworkId are repeated in the form fields. Returns
	 * the raw reply body.
	 */
	@Override
	public String correctHomework(String suid, String homeworkId,
			String comment, String path, String length, String score, String repeatMark,
			String attachDelId, String imageDelId, List<String> picList)
			throws HttpException {
		AppContext context = AppContext.getInstance();
		init(context);
		String tuid = context.getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/course/homework/"
				+ tuid + "/correct/" + suid + "/" + homeworkId;
		// Stays null when there is neither an audio path nor any picture, so the post is then sent
		// without files.
		Map<String, File> files = null;
		Map<String, Object> parameters = new HashMap<String, Object>();
		// A non-null path adds one file keyed by that path, and the length string is sent
		// unchanged as duration.
		if (path != null) {
			files = new LinkedHashMap<String, File>();
			File file = new File(path);
			files.put(path, file);
			parameters.put("duration", length);
		}
		if (!StringUtils.isEmpty(comment)) {
			parameters.put("comment", comment);
		}
		parameters.put("tuid", tuid);
		parameters.put("suid", suid);
		parameters.put("homeworkId", homeworkId);
		if (!StringUtils.isEmpty(repeatMark)) {
			parameters.put("repeatMark", repeatMark);
		}
		if (!StringUtils.isEmpty(attachDelId)) {
			parameters.put("attachDelId", attachDelId);
		}
		if (!TextUtils.isEmpty(score)) {
			parameters.put("score", score);
		}
		if (!TextUtils.isEmpty(imageDelId)) {
			parameters.put("imageDelId", imageDelId);
		}
		// Picture paths join the same map after the audio file, each keyed by its own path.
		if (!CollectionUtils.isEmpty(picList)) {
			if (files == null) {
				files = new LinkedHashMap<String, File>();
			}
			for (String s : picList) {
				files.put(s, new File(s));
			}
		}
		return httpUtils.httpPostForString(context, url, parameters,
				files);
	}

	/**
	 * Asks for the next uncorrected answer of a homework. tuid and homeworkId are put both in the
	 * path and in the query string, and the raw body is returned.
	 */
	@Override
	public String nextNncorrect(String homeworkId) throws HttpException {
		AppContext context = AppContext.getInstance();
		init(context);
		Map<String, Object> params = new HashMap<String, Object>();
		String tuid = AppContext.getInstance().getHost().getId();
		params.put("tuid", tuid);
		params.put("homeworkId", homeworkId);
		String url = httpUtils.getHost() + "services/lexin/course/homework/"
				+ tuid + "/uncorrect/next/" + homeworkId;
		url = HttpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}

	/**
	 * Posts a student's answer with attachments under the current host's id. The context argument
	 * is used for init and the request, but not for finding the id.
	 */
	@Override
	public String uploadHomework(Context context, String id, String content, LinkedHashMap<String, File> files,
					LinkedList<String> fileNames, long mediaLength, String score, String comment, boolean repartSubmit, String attachDelId, String uuid) throws HttpException {
		init(context);
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/homework/" + uid + "/answer/" + id;
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// A null content is sent as an empty string, so the content field is always present.
		if(content == null){
			mapParams.put("content", "");
		} else {
			mapParams.put("content", content);
		}
		// Zero or negative lengths add no duration field; for example, a text-only answer with
		// mediaLength 0 sends none.
		if (mediaLength > 0) {
			mapParams.put("duration", mediaLength);
		}
		if (!StringUtils.isEmpty(score)) {
			mapParams.put("score", score);
		}
		if (!StringUtils.isEmpty(comment)) {
			mapParams.put("comment", comment);
		}
		if (!StringUtils.isEmpty(uuid)) {
			mapParams.put("uuid", uuid);
		}
		if (!StringUtils.isEmpty(attachDelId)) {
			mapParams.put("attachDelId", attachDelId);
		}
		// Only true is sent; false is expressed by leaving the field out.
		if (repartSubmit) {
			mapParams.put("repartSubmit", repartSubmit);
		}

		// files and fileNames are passed through unchanged, so their pairing is whatever order the
		// caller built them in.
		return httpUtils.httpPostForString(context, url, mapParams, files, fileNames);
	}


}
