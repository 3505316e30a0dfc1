package cn.com.belterix.tweet.service;

import android.content.Context;
import cn.com.belterix.clover.manager.dto.CategoryExamDTO;
import cn.com.belterix.clover.manager.dto.CategoryMembersDTO;
import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.NewSiftDTO;
import cn.com.belterix.clover.manager.dto.PmClassifyDTO;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.manager.dto.RelateMeDTO;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.exam.bean.ExamStds;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.notice.bean.TweetNoticeDTO;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.TweetItemDetial;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeCommentDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remote calls of the feed and the modules around it (notices, homework, votes, micro lessons,
 * exams, class files, groups and forum channels), as made by TweetServiceImpl. Calls that talk to
 * the server throw HttpException when the request fails and TweetException when the reply is not
 * what was asked for; loadTweetFromCache only reads the local cache.
 */
public interface TweetService {

    List<TweetItem> loadTweets(String preId, String nextId, long dateline, int limit, Tweet.TweetType type) throws HttpException, TweetException;

    void loadTweetsOfAtMe(String userId, Pager<TweetItem> pager, Context context) throws HttpException;

    void loadTweetsOfComment(String userId, Pager<TweetItem> pager, Context context) throws HttpException;

    void loadNotifications(String userId, String classroomId, Pager<TweetItem> pager, Context context) throws HttpException, TweetException;

    void loadSimpleNoticeList(String userId, Pager<TweetItem> pager, Context context) throws HttpException;

    void adminLoadNotifications(String userId, String classroomId, Pager<TweetItem> pager, Context context) throws HttpException, TweetException;

    void loadHomeworks(String userId, Pager<TweetItem> pager, String courseId, Context context) throws HttpException, TweetException;

    void loadTweetsOfPraise(String userId, Pager<TweetItem> pager, Context context) throws HttpException;

    String publishNotification(String userId, String receipt, long dateline, TweetItem notification, List<String> receiverIds, Context context) throws HttpException;

    String adminPublishNotification(String userId, boolean hasCerfTeacher, long dateline, TweetItem notification, List<String> receiverIds, String name, String roles, Context context) throws HttpException;

    String publishNote(String userId, TweetItem note, Context context) throws HttpException, TweetException;

    String publishNote(String userId, Tweet note, Context context) throws HttpException, TweetException;

    String publishHomework(String userId, TweetItem homework, String subjectId, String courseId, List<String> classroomIds, Context context) throws HttpException, TweetException;

    boolean deleteTweet(String userId, Tweet tweet, Context context) throws HttpException, TweetException;

    void deleteHomework(String userId, Tweet tweet, String courseId, Context context) throws HttpException, TweetException;

    TweetItem findTweetBy(String userId, String id, String tweetModule, Context context) throws HttpException, TweetException;

    PraiseResultDTO praise(String userId, String module, String moduleId, Context context) throws HttpException, TweetException;

    List<TweetItem> loadTweetFromCache(String cacheName);

    Vote vote(String userId, String voteId, String answerIds, Context context) throws HttpException, TweetException;

    TweetItemDetial loadTweetItemDetials(String userId, String tweetId, Context context) throws HttpException, TweetException;

    String relay(String userId, String relayTweetId, TweetItem note, int permission) throws HttpException, TweetException;

    boolean rePublishHomework(String userId, String homeworkId, String courseId, String abolishIds, String publishIds, Context context) throws HttpException, TweetException;

    ArrayList<TweetWeiKeDTO> loadTweetOfWeiKe(String userId, int page, int limit, String subjectId, String grade, String levelId, String teacherId, String searchParam, Context context) throws HttpException, TweetException;

    ArrayList<TweetWeiKeDTO> loadNewTweetOfWeiKe(String userId, int page, int limit, String levelId, String subjectId, String versionId, String gradeId, String schoolId, String searchParam, Context context) throws HttpException, TweetException;

    HashMap<String, Object> loadSiftOfWeike(String userId, Context context, boolean isMyWeik) throws HttpException, TweetException;

    HashMap<String, Object> loadSiftOfExam(String userId, Context context) throws HttpException, TweetException;

    NewSiftDTO loadNewSiftOfExamAndWeike(String action, String userId, String levelId, String subjectId, String versionId, String gradeId, String schoolId, Context context) throws HttpException, TweetException;

    NewSiftDTO loadNewSiftOfOpenWk(String userId, String levelId, String subjectId, String versionId, String gradeId, Context context) throws HttpException, TweetException;

    void loadInfoOfWeikeVideo(String userId, String resouseId, Context context) throws HttpException, TweetException;

    ArrayList<WeiKeCommentDTO> loadCommentOfWeikeVideo(String Id, int weiKeFlag, Context context) throws HttpException, TweetException;

    ArrayList<CategoryExamDTO> loadExamList(String userId, int page, int limit, String subjectId, String grade, String levelId, String teacherId, Context context) throws HttpException, TweetException;

    ArrayList<CategoryExamDTO> loadNewExamList(String userId, int page, int limit, String levelId, String subjectId, String versionId, String gradeId, String searchParam, Context context) throws HttpException, TweetException;

    ArrayList<ExamCourseDTO> loadExam(String userId, long examId, Context context) throws HttpException, TweetException;

    String submitAnswerDatas(String userId, ArrayList<QuestionAnswerBean> datas, long examID, Context context) throws HttpException, TweetException;

    TweetNoticeDTO loadTweetNotice(String noticeId, Context context) throws HttpException, TweetException;

    String sendUnNotice(String noticeId, String smsType, String uids, Context context) throws HttpException, TweetException;

    ArrayList<ClassFileDTO> loadClassFiles(String classId, String uid, String searchName, int limit, String minIdNotIncludeSelf, String maxIdNotIncludeSelf, Context context) throws HttpException, TweetException;

    ExamStds loadExamStds(String classId, long examId, Context context) throws HttpException, TweetException;

    ArrayList<ForumDTO> loadForumList(String uid, Context context) throws HttpException, TweetException;

    ForumMemberDTO loadForumInfo(String uid, long id, long fieldId, Context context) throws HttpException, TweetException;

    ForumMemberDTO loadForumInfo(String uid, long id, long fieldId, Context context, String curUid) throws HttpException, TweetException;

    CategoryMembersDTO loadForumMembers(long id, long fieldId, Context context) throws HttpException, TweetException;

    ArrayList<PmClassifyDTO> loadPmClassify(String uid, int limit, long minIdNotIncludeSelf, long maxIdNotIncludeSelf, Context context) throws HttpException, TweetException;

    Map<String, String> sendForumSetting(String uid, long forumId, long fieldId, int set, Context context) throws HttpException, TweetException;

    WeiKeCommentDTO sendCommentOfWeike(String uid, String Id, String replyId, String moduleType, String msg, Context context) throws HttpException, TweetException;

    boolean deleteCommentOfWeike(String uid, String replyId, Context context) throws HttpException, TweetException;

    ArrayList<ChannelDTO> loadChannelItem(String type, String uid, int pageNum, int limit, Context context) throws Exception;

    String deleteExamMessage(String uid, String id, Context context) throws HttpException, TweetException;

    ForumDTO createGroupChat(String uid, String fuids, Context context) throws HttpException, TweetException;

    String leaveForum(String uid, long forumId, Context context) throws HttpException, TweetException;

    boolean renameForumName(String uid, long forumId, String newName, Context context) throws HttpException, TweetException;

    boolean changeForumAvatar(String uid, long forumId, String filePath, Context context) throws HttpException, TweetException;

    AddGroupMemResult forumMemberOperate(String uid, long forumId, String uids, boolean admin, boolean cancel, Context context) throws Exception;

    ArrayList<RelateMeDTO> loadRelateMeItem(String type, String uid, int pageNum, int limit, Context context) throws Exception;

    String receiptNotification(String uid, String id, Context context) throws HttpException;

    String addGroupById(Context context, String uid, String forumId, String shareUid) throws Exception;
}
