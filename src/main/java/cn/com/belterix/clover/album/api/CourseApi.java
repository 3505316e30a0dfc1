/*
 * Contract for course listings, course materials and the app message center. The three course
 * methods return parsed result objects and report failures as AlbumConnectException, while the app
 * and message methods return raw response strings and let HttpException through unchanged. The
 * new-structure and old-structure listings differ only in that the new one takes a versionId
 * filter.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.course.CourseMaterialResult;
import cn.com.belterix.course.CourseResult;
import cn.com.belterix.exception.HttpException;

public interface CourseApi {

    CourseResult getNewStructCourseList(String levelId,String subjectId,String versionId,
                                        String gradeId,String searchParam,Integer page,Integer limit) throws AlbumConnectException;

    CourseResult getOldStructCourseList(String levelId,String subjectId,
                                        String gradeId,String searchParam,Integer page,Integer limit) throws AlbumConnectException;

    CourseMaterialResult getCourseMaterialList(Long courseId,String action,Long classId,Integer page,Integer limit) throws AlbumConnectException;
    String getApps() throws HttpException;
    String getAppMsgs(int page, int limit, String appid) throws HttpException;
    String getAppCategory() throws HttpException;
    String getChildAppCategory(String typeid) throws HttpException;
    String syncMsgReadStatus(String id) throws HttpException;
}
