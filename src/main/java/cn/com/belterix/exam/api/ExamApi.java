/*
 * Declares the exam service calls the app makes: fetching a class listing for an exam, two paged
 * exam list queries with different filters, loading one exam's course content and submitting
 * answers. Each call takes the user id explicitly and, apart from the class lookup, a Context for
 * the HTTP layer; callers must handle the checked network and tweet exceptions.
 */
package cn.com.belterix.exam.api;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.manager.dto.CategoryExamDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;

import java.util.ArrayList;


public interface ExamApi {

    /**
     * Returns the raw response body unparsed; the caller decodes it.
     */
    String getExamClasses(String id) throws HttpConnectException;
    ArrayList<CategoryExamDTO> loadExamList(String userId, int page, int limit, String subjectId,
                                                    String grade, String levelId, String teacherId, Context context) throws HttpException, TweetException;

    /**
     * The filter parameters come in a different order from loadExamList, with level first, so
     * positional arguments must be matched carefully.
     */
    ArrayList<CategoryExamDTO> loadNewExamList(String userId, int page, int limit, String levelId,
                                                       String subjectId, String versionId, String gradeId, String searchParam, Context context) throws HttpException, TweetException;


    ArrayList<ExamCourseDTO> loadExam(String userId, long examId, Context context) throws HttpException, TweetException;

    /**
     * Returns the raw server reply to the answer submission as a string.
     */
    String submitAnswerDatas(String userId, ArrayList<QuestionAnswerBean> datas, long examID, Context context) throws HttpException, TweetException;
}
