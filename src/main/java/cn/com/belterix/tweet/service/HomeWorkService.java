package cn.com.belterix.tweet.service;

import android.content.Context;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.homework.bean.HWClassReceiverDTO;
import cn.com.belterix.homework.bean.HWClassesDTO;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.tweet.exception.TweetException;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote calls of the homework screens: lists of homework and of the works handed in, the
 * content of a homework, the teachers and classes to filter or send by, the students who can
 * receive it, marking a homework, and publishing one. Failed requests throw HttpException.
 */
public interface HomeWorkService {

    ArrayList<HomeWorkDTO> loadHomeWorks(String userId, String teacherId, int flag, int pager, int limit, Context context) throws HttpException, TweetException;

    HomeWorkContentDTO loadHomeWorkContent(String userId, String hwId, Context context) throws HttpException, TweetException;

    HWStudentWorksDTO loadHomeWorkAttach(String userId, String hwId, Context context) throws HttpException, TweetException;

    ArrayList<HWTeacherSiftDTO> loadHomeWorkSift(String userId, Context context) throws HttpException, TweetException;

    ArrayList<HWStudentWorksDTO> loadStudentWorks(String userId, String hwId, int pager, int limit, Context context) throws HttpException, TweetException;

    HWStudentWorksList loadStudentWorks(String classId, String userId, String hwId, int pager, int limit, Context context) throws HttpException, TweetException;

    ArrayList<HWClassesDTO> loadHWClasses(String userId, Context context) throws HttpException, TweetException;

    ArrayList<HWClassReceiverDTO> loadHWClassReceivers(String classId, Context context) throws HttpException, TweetException;

    String sendHomeWorks(TweetItem homework, String subjectId, String courseId, List<String> classroomIds) throws HttpException, TweetException;

    boolean markStar(String userId, String id, int flag, Context context) throws HttpException, TweetException;

    ArrayList<HWClassReceiverDTO> searchReceiver(String userId, String name, Context context) throws HttpException, TweetException;

    String getHomeWorkClasses(Context context, String id) throws HttpException;
}
