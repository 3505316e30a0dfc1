package cn.com.belterix.notice;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.notice.bean.NoticeVoteUserBean;
import cn.com.belterix.notice.bean.TweetNoticeDTO;
import cn.com.belterix.search.bean.WebResultHolder;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.Vote;

import java.util.List;

/**
 * 班级通知的接口：发通知、通知列表和详情、已读情况、回执、投票（NoticeApiImpl）。
 * Methods block on a network call; the String results are the server's raw JSON.
 */
public interface NoticeApi {

	/**
	 * Fills the pager with a page of notices: the ones the user received, or (isMyPub) the ones
	 * the user sent.
	 */
	void loadSimpleNoticeList(String userId, Pager<TweetItem> pager, boolean isMyPub, Context context) throws HttpException;

	/** A page of the signed-in user's notices whose text holds search (the search screen). */
	List<WebResultHolder> loadSimpleNoticeList(int page, int limit, String search) throws HttpException;

	/** Removes a notice the user sent. */
	Result deleteNotice(String userId, String noticeId, Context context) throws HttpException;

	/** The classes a notice went to, with how many in each have read it. */
	String getNoticeClasses(Context context, String id) throws HttpConnectException;

	/** One notice; opening it counts as reading it. */
	String getNoticeDetail(Context context, String id) throws HttpConnectException;

	/** Reminds the receivers who have not read the notice. */
	String leakPm(String noticeId) throws HttpException;

	/** The classes and their members a teacher may send notices to. */
	String getNoticeReceiver() throws HttpException;

	/** Answers the vote of a notice. */
	Vote vote(String noticeId, String voteId, String answerIds, Context context) throws HttpException, HttpConnectException;

	TweetNoticeDTO loadTweetNotice(String noticeId, Context context) throws HttpException, TweetException;

	/** The receiver confirms (receipt) the notice. */
	String receiptNotification(String uid, String id, Context context) throws HttpException;

	/** Sends an SMS reminder to the receivers named (uids) who have not read it. */
	String sendUnNotice(String noticeId, String smsType, String uids, Context context) throws HttpException, TweetException;

	/**
	 * Sends a notice to the receivers (class ids, or "classId:uid" for one member); dateline in
	 * seconds for a later sending, 0 now; optionList the answers of its vote. Returns the new id.
	 */
	String publishNotification(String userId, String receipt, long dateline, TweetItem twitterInfo,
			List<String> targetList, List<String> optionList, Context context) throws HttpException;

	/** A school notice (administrators): to classes of the school, for the roles given. */
	String adminPublishNotification(String userId, boolean certify, long dateline, TweetItem notice,
			List<String> receiversList, String type, String roles, String schoolId, Context context) throws HttpException;

	/** Who picked an answer of a notice's vote. */
	NoticeVoteUserBean loadNoticeVoteUser(Context context, String id, String voteAnswerId) throws HttpException;
}
