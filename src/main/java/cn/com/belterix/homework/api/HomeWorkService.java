/*
 * Declares the homework operations the app calls: loading homework lists, details, student work,
 * classes and receivers, and publishing, uploading, correcting, rejecting, starring and featuring
 * work. Every method takes plain string ids, and most also take an Android Context. Results come
 * back as the bean types in this package, as Result or MsgResult, or as raw Strings. Failures
 * surface as HttpException, and the load, delete, star and send methods may also throw
 * TweetException.
 */
package cn.com.belterix.homework.api;

import android.content.Context;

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

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public interface HomeWorkService {
	
	ArrayList<HomeWorkDTO> loadHomeWorks(String userId, String classId, int type, int page, int size, Context context) throws HttpException, TweetException;

	HomeWorkContentDTO loadHomeWorkContent(String userId, String homeworkId, Context context) throws HttpException, TweetException;

	ArrayList<HWStudentWorksDTO> loadStudentWorks(String userId, String classId, int page, int size, Context context) throws HttpException, TweetException;
	
	/**
	 * This overload adds a studentId and returns an HWStudentWorksList wrapper rather than the
	 * bare ArrayList returned by the overload above.
	 */
	HWStudentWorksList loadStudentWorks(String userId, String classId, String studentId, int page, int size, Context context) throws HttpException, TweetException;

	Result deleteHomework(String userId, String homeworkId, Context context) throws HttpException, TweetException;

	ArrayList<HWTeacherSiftDTO> loadHomeWorkSift(String userId, Context context) throws HttpException, TweetException;

	/**
	 * HomeworkConstants defines NO_STAR and STAR as the int star states.
	 */
	boolean markStar(String userId, String homeworkId, int stat, Context context) throws HttpException, TweetException;
	
	ArrayList<HWClassesDTO> loadHWClasses(String userId, Context context) throws HttpException, TweetException;
	
	ArrayList<HWClassReceiverDTO> loadHWClassReceivers(String classId, Context context) throws HttpException, TweetException;
	
	ArrayList<HWClassReceiverDTO> searchReceiver(String receiver,String classId, Context context) throws HttpException, TweetException;
	
	HWStudentWorksDTO loadHomeWorkAttach(String userId, String homeworkId, Context context) throws HttpException, TweetException;
	
	/**
	 * The two status filters are plain ints; HomeworkConstants defines the CORRECT_STATUS_* and
	 * SUBMIT_STATUS_* codes.
	 */
	HWStudentWorksList newLoadStudentWorks(String userId, String classId, int page, int size, int correctStatus, int submitStatus, Context context) throws HttpException, TweetException;

	/**
	 * Returns a raw String rather than a parsed list, so the caller does its own parsing.
	 */
	String getHomeWorkClasses(Context context, String userId) throws HttpException;
	
	/**
	 * The files map is a LinkedHashMap, so iterating it yields files in the order they were put
	 * in, and resourceIds is an ordered list.
	 */
	String uploadHomework(final Context context,String userId,final String classId,
			LinkedHashMap<String,File> files,
			LinkedList<String> resourceIds,long dateNow,
			String time,String readResource,
			boolean isReference,String referenceAnswer,
			final String homeWorkId) throws HttpException;
	
	MsgResult setExcellentHomework(Context context, String studentWorkId,
			String multipart, String editText, int attr) throws HttpException;
	
	/**
	 * Unlike most methods here, it takes no Context, and scores are passed as Strings rather than
	 * numbers.
	 */
	String correctHomework(String homeworkId,String corrector, 
            String stdId,String score, String comment,
            String correctStatus, String referenceAnswer,String myScore,String classId,List<String> resourceId) throws HttpException;
	
	MsgResult fallbackHomework(Context context, String homeworkId,
			String stdId, String contents,String classId) throws HttpException;
	
	String  nextNncorrect(String classId) throws HttpException;
	
	/**
	 * studentIds is one String while resourceIds is a List, so each id kind is passed in a
	 * different form.
	 */
	String sendHomeWorks(TweetItem item, String classId, String studentIds,
					List<String> resourceIds, String attrs, String revision) throws HttpException, TweetException;
	
}
