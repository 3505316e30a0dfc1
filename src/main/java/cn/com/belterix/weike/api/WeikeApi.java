/*
 * Declares the client calls for the "weike" feature: listing courses and weike items, loading
 * related items and details, reading, posting and deleting comments, logging views and play
 * progress, and fetching a yoya URI. Some methods return the raw response string and leave parsing
 * to the caller; others return DTO lists or objects already parsed from JSON. Every method can
 * throw a checked HTTP exception, and the list and comment calls can also throw TweetException.
 */
package cn.com.belterix.weike.api;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeCommentDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;

import java.util.ArrayList;

public interface WeikeApi {
	public String findCourseList(Context context, int page, int limit) throws HttpConnectException;
	public ArrayList<WeiKeDTO> loadPubWeiKe(int page, int limit, String levelId, String subjectId, String versionId, String gradeId, String searchParam, Context context) throws HttpException, TweetException;
	public ArrayList<TweetWeiKeDTO> loadTweetOfWeiKe(String courseId, int page, int limit, String subject, String grade, String level, String teacherId, String searchParam, Context context) throws HttpException, TweetException;
	/**
	 * In WeikeApiImpl the first levelId goes into the URL path and levelId2 is sent as a filter;
	 * the role argument here fills the schoolId slot.
	 */
	public ArrayList<TweetWeiKeDTO> loadNewTweetOfWeiKe(String levelId,int page, int limit, String levelId2, String subjectId, String versionId, String grade, String role, String searchParam, Context context) throws HttpException, TweetException;
	public String loadCourseWeikeExceptSelf(Context context,  String weikeId) throws HttpException ;
	public String loadRecommendWeike(Context context, String weikeId) throws HttpException;
	public ArrayList<WeiKeCommentDTO> loadCommentOfWeikeVideo(String microId, int moduleCode, Context context) throws HttpException, TweetException ;
	public WeiKeCommentDTO sendCommentOfWeike(String microId, String content, String role,String moduleCode, String rootID,Context context) throws HttpException, TweetException;
	public boolean deleteCommentOfWeike(String microId, String rootID,Context context)  throws HttpException, TweetException;
	public String loadWeikeInfo1(Context context, String weikeId) throws HttpException ;
	public String loadWeikeInfo2(Context context, String weikeId) throws HttpException ;
	public void statisWeikeTimes(Context context, String weikeId, String moduleType)throws HttpException;
	/**
	 * WeikeApiImpl reads bodyParams by position and needs at least three: uuid, resourceModuleId,
	 * seconds.
	 */
	public String saveVideoPlayHistory(Context context, Object... bodyParams)throws HttpException;
	public String getYoyaUri(String resid)throws HttpException;
}
