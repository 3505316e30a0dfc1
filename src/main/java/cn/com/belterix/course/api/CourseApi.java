/*
 * Declares the client calls for course listings, course materials and the message center. The
 * course and material lookups report transport failures as HttpConnectException and return parsed
 * result objects, while the app and message calls throw HttpException and return the raw response
 * text for the caller to parse.
 */
package cn.com.belterix.course.api;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.course.CourseMaterialResult;
import cn.com.belterix.course.CourseResult;
import cn.com.belterix.exception.HttpException;

public interface CourseApi {
	
	/**
	 * Takes the same filters as the old-structure listing, plus a versionId.
	 */
	public CourseResult getNewStructCourseList(String levelId, String subjectId, String versionId, 
			String gradeId, String searchParam, Integer page, Integer limit) throws HttpConnectException;
	
	public CourseResult getOldStructCourseList(String levelId, String subjectId, String 
			gradeId, String searchParam, Integer page, Integer limit) throws HttpConnectException;
	
	public CourseMaterialResult getCourseMaterialList(Long courseId, String type, Integer page,
			Integer limit) throws HttpConnectException;
	
	/***
	 * 获取应用列表
	 */
	public String getApps() throws HttpException;
	
	public String getUUID() throws HttpException;
	
	/***
	 * 获取应用消息列表
	 */
	public String getAppMsgs(int page, int limit, String appid, String query) throws HttpException; 

	public String getAppCategory() throws HttpException;
	
	/***
	 * 获取子消息类型列表
	 */
	public String getChildAppCategory(String typeid) throws HttpException;
	
	/***
	 * 同步已读取状态
	 */
	public String syncMsgReadStatus(String id) throws HttpException;
	
}
