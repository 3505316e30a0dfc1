package cn.com.belterix.tweet.api;

import android.content.Context;

import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.NewSiftDTO;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.dto.RelateMeDTO;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.exam.bean.ExamStds;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.TweetItemDetial;
import cn.com.belterix.tweet.model.Vote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Remote operations on tweets, notes, homework, votes, channels and class resources. Network calls
 * declare HttpException for transport failures and TweetException when the server reply cannot be
 * used, so callers should handle both.
 */
public interface TweetApi {
	
	/**
	 * 发布笔记
	 * @param number
	 * @param note
	 * @param context
	 * @return 返回笔记id
	 * @throws HttpException
	 * @throws TweetException
	 */
	public String publishNote(String number,Tweet note,Context context) throws HttpException,TweetException;
	
	/**
	 * 转发
	 * @param number
	 * @param uid
	 * @param item
	 * @param fid
	 * @return
	 * @throws HttpException
	 * @throws TweetException
	 */
	public String relay(String number,String uid,TweetItem item,int fid) throws HttpException,TweetException;
	
	/**
	 * 删除一条笔记
	 * @param number
	 * @param note
	 * @param context
	 * @throws HttpException
	 * @throws TweetException
	 */
	public boolean deleteTweet(String number,Tweet note,Context context) throws HttpException,TweetException;

	/**
	 * 获取笔记列表
	 * @param number service地址
	 * @param userId 用户编号，如果为空则获取大众的
	 * @param timestamp 时间戳
	 * @param size 请求大小
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws TweetException
	 */
	public List<TweetItem> loadTweets(String number,String userId,long timestamp,int size,Tweet.TweetType type) throws HttpException,TweetException;
	
	/**
	 * 从缓存中加载Json
	 * @param userId
	 * @return
	 */
	public List<TweetItem> loadTweetFromCache(String userId);

	/**
	 * 获取@me数据
	 * @param number
	 * @param page
	 * @param context
	 */
	public void loadTweetsOfAtMe(String number,Pager<TweetItem> page, Context context) throws HttpException;

	/**
	 * 获取评论数据
	 * @param number
	 * @param page
	 * @param context
	 */
	public void loadTweetsOfComment(String number,Pager<TweetItem> page, Context context) throws HttpException;

	/**
	 * 获取点赞数据
	 * @param number
	 * @param page
	 * @param context
	 */
	public void loadTweetsOfPraise(String number,Pager<TweetItem> page, Context context) throws HttpException;
	
	/**
	 * 获取通知类动态数据
	 * @param number
	 * @param cmd
	 * @param pager
	 * @param context
	 * @deprecated
	 */
	@Deprecated
	public void loadNotifications(String number,String cmd,Pager<TweetItem> pager, Context context) throws HttpException,TweetException;

	/**
	 * 加载管理员消息数据
	 * @param number
	 * @param cmd
	 * @param pager
	 * @param context
	 */
	public void adminLoadNotifications(String number,String cmd,Pager<TweetItem> pager, Context context) throws HttpException,TweetException;
	
	
	/**
     * 获取笔记详细
     * @return
     */
    public TweetItemDetial loadTweetItemDetials (String host,String tweetId, Context context) throws HttpException, TweetException;

    /**
     * 按模块和id获取一条动态
     */
    public TweetItem findTweetBy(String userId, String id, String tweetModule, Context context) throws HttpException, TweetException;

    /**
     * 删除作业/笔记
     * @param host
     * @param feedItem
     * @param hostMail
     * @param context
     * @throws HttpException
     * @throws TweetException
     */
    public void deleteHomework(String host,Tweet feedItem, String hostMail,Context context) throws HttpException,TweetException;

    /**
     * Fills the given pager with homework items for openId, like the other Pager-taking loaders,
     * instead of returning a list.
     */
    public void loadHomeworks(String baseUrl, Pager<TweetItem> page,String openId,Context context) throws HttpException,TweetException;
    
    /**
     * 笔记点赞
     * @param uid
     * @param feedId
     * @param spaceOpenId
     * @param context
     * @return
     * @throws TweetException
     */
    public PraiseResultDTO praise(String uid,String feedId, String spaceOpenId,Context context) throws HttpException, TweetException;
    
    /**
     * 获取话题下的频道编号
     * @param uid
     * @param tid
     * @param pageNo
     * @param pageSize
     * @return
     */
    public ArrayList<ChannelDTO>loadChannelItem(String uid, String tid, int pageNo, int pageSize,Context context)throws Exception;
   
    /**
     * 获取话题相关话题编号
     * @param id
     * @param type
     * @param pageNo
     * @param pageSize
     * @return
     */
    public ArrayList<RelateMeDTO>loadRelateMeItem(String id, String type, int pageNo, int pageSize,Context context)throws Exception;
   
    
    /**
     * 获取投票结果
     * @param userId
     * @param voteId
     * @param optionId
     * @return
     * @throws HttpException
     * @throws TweetException
     */
    public Vote vote(String userId, String voteId, String optionId,Context context) throws HttpException, TweetException;
    
    /**
     * 获取新得分类选项
     * @param userId
     * @param context
     * @param isTeacher
     * @return
     * @throws HttpException
     * @throws TweetException
     */
    public HashMap<String, Object> loadSiftOfWeike(String userId,Context context,boolean isTeacher) throws HttpException, TweetException;

    /**
     * 新获取微课分类信息  open[开放微课]
     * @param userId
     * @param classId
     * @param weikeId
     * @param keyword
     * @param state
     * @return
     * @throws HttpException
     * @throws TweetException
     */
    public NewSiftDTO loadNewSiftOfOpenWk(String userId, String classId, String weikeId, String keyword, String state,Context context) throws HttpException, TweetException;

    /**
     * 新获取考试分类信息 exam[考试统计] wk[课件统计]
     * @param userId
     * @param classId
     * @param weikeId
     * @param examId
     * @param keyword
     * @param state
     * @return
     * @throws HttpException
     * @throws TweetException
     */
    public NewSiftDTO loadNewSiftOfExamAndWeike(String action, String userId, String levelId, String subjectId, String versionId, String gradeId, String schoolId, Context context) throws HttpException, TweetException;
    
    /**
     * 获取考试分类数据
     * @param userId
     * @param context
     * @return
     * @throws HttpException
     * @throws TweetException
     */
    public HashMap<String, Object> loadSiftOfExam(String userId,Context context) throws HttpException, TweetException;
    
    /**
     * 获取班级中的所有文件
     * @param host
     * @param classId
     * @param cloudCourseId
     * @param pid
     * @param catalog
     * @param searchName
     * @return
     * @throws HttpException
     * @throws TweetException
     */
    public ArrayList<ClassFileDTO> loadClassFiles(String host,String classId,String cloudCourseId,int pid,String catalog,String searchName,Context context)throws HttpException, TweetException;
    
    /**
     * 获取考试成绩和评语
     * @param host
     * @param examId
     * @return
     * @throws HttpException
     * @throws TweetException
     */
    public ExamStds loadExamStds(String host,long examId,Context context)throws HttpException,TweetException;
    
    /**
     * 获取班级圈相关信息
     * @param host
     * @param forumId
     * @param userId
     * @param context
     * @param spaceId
     * @return
     * @throws HttpException
     * @throws TweetException
     */
    public ForumMemberDTO loadForumInfo(String host,long forumId,long userId,Context context,String spaceId) throws HttpException, TweetException;
    
    /**
     * Declares a plain Exception, so callers must catch broadly; ids is passed as a single string.
     */
    public String addGroupById(Context context,String number, String name, String ids) throws Exception;
}
