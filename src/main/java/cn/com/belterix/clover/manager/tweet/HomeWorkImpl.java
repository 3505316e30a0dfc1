/*
 * Fetches and sends homework data over HTTP for the `HomeWorkService` contract. Each method first
 * calls `init`, then builds a URL from `httpUtils.getHost()` plus a path under `services/lexin/`.
 * Most requests are GETs; publishing and receiver search are POSTs. JSON replies are mapped with
 * Gson into the homework DTOs. On malformed JSON, a method prints the stack trace and returns null
 * (or false for `markStar`). `HttpException` from the transport is not caught, so it reaches the
 * caller.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.homework.bean.HWClassReceiverDTO;
import cn.com.belterix.homework.bean.HWClassesDTO;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkImpl implements HomeWorkService {

	/**
	 * Shared by every method and filled lazily by `init`. Every method must call `init` before
	 * touching it, or it is still null.
	 */
	private HttpUtils httpUtils;

	/**
	 * The context argument is ignored. The helper is looked up by name once, then reused, which is
	 * why `sendHomeWorks` can safely pass null.
	 */
	private void init(Context ctx) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
	}

	/**
	 * A `flag` of 0 and a null `teacherId` are left out of the query entirely. For example, flag
	 * 0, pager 2 and limit 10 with no teacher send only `page=2`, `limit=10` and `version=1` to
	 * `formatUrl`. The caller gets null if the reply is not a valid JSON array.
	 */
	@Override
	public ArrayList<HomeWorkDTO> loadHomeWorks(String userId, String teacherId, int flag,
			int pager, int limit, Context context) throws HttpException,
			TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/list/"
				+ userId;
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (flag != 0)
			params.put("flag", flag);
		params.put("page", pager);
		params.put("limit", limit);
		params.put("version", 1);

		if (teacherId != null) {
			params.put("teacherId", teacherId);
		}

		url = httpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);

		Gson gson = new Gson();
		ArrayList<HomeWorkDTO> homeWorkDatas = null;
		// The anonymous `TypeToken` subclass keeps the generic element type, which Gson needs to
		// build `HomeWorkDTO` items instead of untyped maps.
		java.lang.reflect.Type type = new TypeToken<ArrayList<HomeWorkDTO>>() {
		}.getType();
		try {
			homeWorkDatas = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return homeWorkDatas;
	}

	/**
	 * Unlike the list call, this appends `version=1` directly to the path rather than going
	 * through `formatUrl`. The user and homework ids are inserted into the URL as given.
	 */
	@Override
	public HomeWorkContentDTO loadHomeWorkContent(String userId, String hwId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + userId
				+ "/content/"
				+ hwId+ "?version=1";

		String result = httpUtils.httpGetForString(context, url);

		Gson gson = new Gson();
		HomeWorkContentDTO homeWorkContent = null;
		try {
			// A reply that is valid JSON but has different keys still yields an object, with the
			// unmatched fields left at their defaults.
			homeWorkContent = gson.fromJson(result, HomeWorkContentDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return homeWorkContent;
	}

	/**
	 * Reads a single answer object for one homework from the `/answer/{hwId}/list` path, despite
	 * the plural path segment.
	 */
	@Override
	public HWStudentWorksDTO loadHomeWorkAttach(String userId, String hwId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + userId
				+ "/answer/"
				+ hwId + "/list";

		String result = httpUtils.httpGetForString(context, url);

		Gson gson = new Gson();
		HWStudentWorksDTO homeWorkContent = null;
		try {
			homeWorkContent = gson
					.fromJson(result, HWStudentWorksDTO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return homeWorkContent;
	}

	/**
	 * Returns the teacher entries for this user's homework, parsed as a JSON array. It returns
	 * null on a malformed reply.
	 */
	@Override
	public ArrayList<HWTeacherSiftDTO> loadHomeWorkSift(String userId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + userId
				+ "/teacher/list";

		String result = httpUtils.httpGetForString(context, url);

		Gson gson = new Gson();
		ArrayList<HWTeacherSiftDTO> teacherDatas = null;
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWTeacherSiftDTO>>() {
		}.getType();
		try {
			teacherDatas = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return teacherDatas;
	}

	/**
	 * Older paged form that returns a bare list. The overload below goes through the course path
	 * and returns a wrapper object.
	 */
	@Override
	@Deprecated
	public ArrayList<HWStudentWorksDTO> loadStudentWorks(String userId,
			String hwId, int pager, int limit, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/homework/" + userId
				+ "/answers/"
				+ hwId
				+ "/get";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", pager);
		params.put("limit", limit);
		params.put("version", 1);
		url = httpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);

		Gson gson = new Gson();
		ArrayList<HWStudentWorksDTO> studentWorks = null;
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWStudentWorksDTO>>() {
		}.getType();
		try {
			studentWorks = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return studentWorks;
	}

	/**
	 * The class id goes at the end of the path, after `/get/`. Paging is passed through
	 * `formatUrl` with `version=1`. The reply is parsed as one `HWStudentWorksList` object, not as
	 * an array.
	 */
	@Override
	public HWStudentWorksList loadStudentWorks(String classId,String userId,
			String hwId, int pager, int limit, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() + "services/lexin/course/homework/" + userId
				+ "/answers/"
				+ hwId
				+ "/get" + "/" + classId + "/student";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", pager);
		params.put("limit", limit);
		params.put("version", 1);
		url = httpUtils.formatUrl(url, params);

		String result = httpUtils.httpGetForString(context, url);

		Gson gson = new Gson();
		HWStudentWorksList studentWorks = null;
		java.lang.reflect.Type type = new TypeToken<HWStudentWorksList>() {
		}.getType();
		try {
			studentWorks = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return studentWorks;
	}
	
	/**
	 * Lists the classes available to the user. Unlike the other paths, this URL keeps a trailing
	 * slash.
	 */
	@Override
	public ArrayList<HWClassesDTO> loadHWClasses(String userId,
			Context context) throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() 
				+ "services/lexin/homework/" + userId
				+ "/clazz/list/";
		String result = httpUtils.httpGetForString(context, url);

		Gson gson = new Gson();
		ArrayList<HWClassesDTO> HWClasses = null;
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWClassesDTO>>() {
		}.getType();
		try {
			HWClasses = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return HWClasses;
	}

	/**
	 * Needs only the class id, so no user id appears in this URL.
	 */
	@Override
	public ArrayList<HWClassReceiverDTO> loadHWClassReceivers(String classId, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost() 
				+ "services/lexin/homework/clazz/" + classId
				+ "/stds";
		String result = httpUtils.httpGetForString(context, url);

		Gson gson = new Gson();
		ArrayList<HWClassReceiverDTO> HWClassReceivers = null;
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWClassReceiverDTO>>() {
		}.getType();
		try {
			HWClassReceivers = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return HWClassReceivers;
	}
	
	/**
	 * There is no `Context` parameter, so the user id and the context used for the request and its
	 * errors come from the `AppContext` singleton. Note that `courseId` is sent as `students` and
	 * `subjectId` as `classes`, and each only when non-empty.
	 */
	@Override
	public String sendHomeWorks(TweetItem homework, String subjectId, String courseId,List<String> classroomIds) throws HttpException, TweetException {
		init(null);
		AppContext context = AppContext.getInstance();
		String userId = context.getHost().getId();
		HashMap<String,Object> parameters = new HashMap<String, Object>();
		parameters.put("content", homework.getEditorWords());
		if (!StringUtils.isEmpty(courseId)) {
			parameters.put("students", courseId);
		}
		if (!StringUtils.isEmpty(subjectId)) {
			parameters.put("classes", subjectId);
		}
		
		// Insertion order matters here. Pictures are added first and the voice last, and
		// `fileNames` is filled in the same order so each name lines up with its file.
		LinkedHashMap<String,File> attachments = new LinkedHashMap<String, File>();
		LinkedList<String> fileNames = new LinkedList<String>();
		try {
			File file = null;
			List<FoxBitmap> pictures = homework.getPictures();
			if(!CollectionUtils.isEmpty(pictures)){
				for(FoxBitmap picture : pictures){
					file = new File(picture.getUri());
					if(file != null && file.exists()){
						attachments.put(picture.getUri(), file);
						fileNames.add(picture.obj.toString().replaceAll(" ", ""));
					}else{
						// A missing picture file aborts the whole publish before any request is
						// sent.
						throw new TweetException(R.string.ex_picture_not_found,context);
					}
				}
			}
			FoxAudio voice = homework.getVoice();
			if(voice != null){
				file = new File(voice.getUri());
				if(file != null && file.exists()){
					attachments.put(voice.getUri(), file);
					// `duration` is added to the form fields only when a voice file exists.
					parameters.put("duration", voice.getLength());
					fileNames.add(voice.obj.toString().replaceAll(" ", ""));
				}else{
					throw new TweetException(R.string.ex_voice_not_found,context);
				}
			}
			String url = httpUtils.getHost() + "services/lexin/homework/publish/"  + userId;
			// Returns the server's raw reply text to the caller without parsing it.
			return httpUtils.httpPostForString(context, url, parameters, attachments, fileNames);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Sends `flag` to the star endpoint by GET. `optBoolean` yields false when the reply has no
     * `success` key, and a non-JSON reply also gives false, so false covers both "not starred" and
     * "unreadable reply".
     */
    @Override
    public boolean markStar(String userId, String id, int flag, Context context) throws HttpException, TweetException {
        init(context);
        String url = httpUtils.getHost() + "services/lexin/homework/"
                + userId + "/fav/" + id + "/star";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("flag", flag);
        url = httpUtils.formatUrl(url, params);

        String result = httpUtils.httpGetForString(context, url);
        boolean markState;

        try {
        	 markState = new JSONObject(result).optBoolean("success");
        } catch (JSONException e) {
        	markState = false;
            e.printStackTrace();
        }

        return markState;
    }

	/**
	 * Posts the name with a fixed limit of 100 and no attachments, so at most the server's first
	 * 100 matches come back.
	 */
	@Override
	public ArrayList<HWClassReceiverDTO> searchReceiver(String userId, String name, Context context)
			throws HttpException, TweetException {
		init(context);
		String url = httpUtils.getHost()
				+ "services/lexin/homework/" + userId
				+ "/student/search";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("limit", 100);
		String result = httpUtils.httpPostForString(context, url, params, null);
		Gson gson = new Gson();
		ArrayList<HWClassReceiverDTO> HWClassReceivers = null;
		java.lang.reflect.Type type = new TypeToken<ArrayList<HWClassReceiverDTO>>() {
		}.getType();
		try {
			HWClassReceivers = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return HWClassReceivers;
	}

	/**
	 * The user id is taken from the application context, which must be an `AppContext`. The reply
	 * string is returned unparsed.
	 */
	@Override
	public String getHomeWorkClasses(Context context, String id)
			throws HttpException {
		init(context);
		String uid = ((AppContext) context.getApplicationContext()).getHost()
				.getId();
		String url = httpUtils.getHost() 
				+ "services/lexin/course/homework/"+ uid + "/answers/" + id + "/get/class";
		return httpUtils.httpGetForString(context, url);
	}
	
}
