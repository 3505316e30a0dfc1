/*
 * Declares the client calls for activities: listing, publishing, editing, deleting and attending
 * them, and handling their comments, replies, works, results, praise and sign-in. All methods but
 * uploadOpus return a parsed response object and declare HttpConnectException. uploadOpus returns
 * nothing and declares no checked exception, so its caller gets no outcome from the call itself.
 * Ids are mostly long, but a few calls take them as String.
 */
package cn.com.belterix.activity.api;

import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.AttendListBean;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.CommentListBean;
import cn.com.belterix.activity.bean.EditActivityBean;
import cn.com.belterix.activity.bean.OpusListBean;
import cn.com.belterix.activity.bean.OpusPraise;
import cn.com.belterix.activity.bean.ReplyBackBean;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface ActivityApi {
	/**
	 * 请求活动列表
	 * @param range
	 * @param status（已结束/进行中）
	 * @param date （开始时间）
	 * @param order (排序方法[desc|asc])
	 * @param page
	 * @param limit
	 * @return
	 * @throws HttpConnectException
	 */
	public ActivityListBean requestActivityList(String range, String status, String date, String order, int page, int limit) throws HttpConnectException;
	
	/**
	 * annexMap holds files keyed by string that go out with the request. The other arguments match
	 * editActivity except the leading activity id.
	 */
	public ActivityListBean publishActivity(String title, String description, String location, long start, long end, String roles, Map<String, File> annexMap) throws HttpConnectException;
	
	/**
	 * The same fields as publishActivity, with activityId naming which activity to change.
	 */
	public EditActivityBean editActivity(long activityId, String title, String description, String location, long start, long end, String roles, Map<String, File> annexMap) throws HttpConnectException;
	
	public CheckSucceedBean deleteActivity(long id) throws HttpConnectException;
	
	public CheckSucceedBean attendActivity(long id) throws HttpConnectException;
	
	public CommentListBean requestCommentList(long id, int page, int limit) throws HttpConnectException;
	
	public AttendListBean requestAttendList(long id, int page, int limit) throws HttpConnectException;
	
	/**
	 * In ActivityApiImpl, content is sent only when not empty and duration only when positive. So
	 * a comment made only of attached files passes empty content and 0.
	 */
	public ActivityListBean publishComment(long id, String content, long duration, Map<String, File> annexMap) throws HttpConnectException;
	
	public CheckSucceedBean deleteComment(long activityId, long id) throws HttpConnectException;
	
	public CheckSucceedBean deleteReply(long replyId) throws HttpConnectException;
	
	/**
	 * A replyId of 0 or less is dropped by ActivityApiImpl, so no replyId parameter reaches the
	 * server.
	 */
	public ReplyBackBean replyComment(long moduleId, String msg, long replyId) throws HttpConnectException;
	
	/**
	 * Unlike the other list calls, this returns a bare List rather than a list bean.
	 */
	public List<BriefReplyBean> requestReplyList(long id, int page, int limit) throws HttpConnectException;
	
	public OpusPraise praiseOpus(String resourceModuleId) throws HttpConnectException;
	
	public OpusListBean requestOpusList(long id, int page, int limit) throws HttpConnectException;
	
	public OpusListBean requestOpusResultList(long id) throws HttpConnectException;
	
	/**
	 * The activity id is a long, but the module id is a String.
	 */
	public CheckSucceedBean deleteOpus(long activityId, String moduleId) throws HttpConnectException;
	
	public CheckSucceedBean deleteOpusResult(long activityId) throws HttpConnectException;
	
	/**
	 * @param isResult true:活动成果   false:作品
	 * @param activityId
	 * @param classFilePathDTO
	 */
	public void uploadOpus(boolean isResult, long activityId, int fileType, ClassFilePathDTO classFilePathDTO);
	
	/**
	 * Takes the activity id as a String, unlike the long ids used by most calls here.
	 */
	public MsgResult signIn(String activityId) throws HttpConnectException;
	
}
