/*
 * Declares the lookups that fetch recipient, subject, course, classroom and grade choices for a
 * user from the server; TagServiceImpl implements them. Results come back as Tag, TagItem or
 * CCTagDTO lists, and every method may throw HttpException.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tag;

import java.util.List;

public interface TagService {

	/**
	 * In TagServiceImpl a nonzero num adds needClass=1 to the request.
	 */
	List<TagItem> adiminLoadNotifacationTags(String userId,
			Context context, int num) throws HttpException;

	List<Tag> loadNotifacationTags(String userId, Context context) throws HttpException;

	List<Tag> loadSubjectTags(String userId, Context context) throws HttpException;

	List<Tag> loadCourseTags(String userId, String subjectId, Context context) throws HttpException;

	List<CCTagDTO> loadTeacherCourses(String userId, Context context) throws HttpException;

	List<Tag> loadCourseClassrooms(String userId, String courseId,
			Context context) throws HttpException;

	List<CCTagDTO> loadClassroomsOfTeacher(String userId, Context context) throws HttpException;

	List<CCTagDTO> loadGradeOfAdmin(String userId, Context context) throws HttpException;

	List<TagItem> getSchoolsReceivers() throws HttpException;

}
