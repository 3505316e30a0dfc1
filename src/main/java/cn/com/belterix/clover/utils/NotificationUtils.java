/*
 * Turns incoming XMPP messages into Android status-bar notifications and tells the rest of the app
 * that a message arrived. showNotification handles one live message. It picks a key_view_type
 * extra for the launch intent and a fixed notification id from the bean's sys value and sysType.
 * showOfflineNotification instead posts one summary for each non-zero counter in
 * XmppMsgController. Both stop at once when SettingManager.shouldNotify() is false, and on the
 * paths that pass their early returns they end with a MESSAGE_RECEIVED broadcast scoped to the
 * app's own package. Every post goes through notify, which uses the id both as the notification id
 * and as the PendingIntent request code, so a later post under the same id replaces the earlier
 * notification and its intent.
 */
package cn.com.belterix.clover.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.ClassBean;
import cn.com.belterix.clover.common.MessageCache;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.entity.CommentExtra;
import cn.com.belterix.tweet.entity.PraiseExtra;
import cn.com.belterix.tweet.entity.TweetModel;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知工具类
 */
public class NotificationUtils {

	/**
	 * Channel shared by every notification from this class; creating a channel whose id already
	 * exists does not add a second one.
	 */
	private static final String CHANNEL_ID = "messages";
	
	/**
	 * Handles one live message: chat messages (sys below 1) become a conversation notification
	 * with an unread count, and system messages become a notification with a fixed id per type.
	 */
	public static void showNotification(Context context, XmppMsg xMsg){
		SettingManager settingManager = AppContext.getInstance().getSettingManager();
		// Returns before anything is posted or broadcast.
		if(!settingManager.shouldNotify()){
			return;
		}
		
		NativeUtils nativeUtils = NativeUtils.getInstance(context);
		NativeSetting nativeSetting = nativeUtils.getNativeSettings();
	
		// A tap opens the main screen; each branch below adds the key_view_type extra that tells
		// the screen which view to show.
		Intent intent = new Intent(context, Constants.getMainClazz());
		XmppBean xmppBean = xMsg.getXmppBean();
		XmppDbTool dbTools = nativeUtils.getXmppDbInstance();
		
		//判断消息类型
		if(xmppBean == null){
			// Without a bean nothing is posted and no broadcast is sent.
			return;
		}
		if(xmppBean.getSys() < 1){
			// Suppressed when the message's conversation is the one recorded in MessageCache; the
			// broadcast at the end is still sent.
			if(isNotify(nativeUtils, xMsg.getFriendid(), xMsg.getGroupId())){
				intent.putExtra("key_view_type", ViewType.CHAT.toString());
				if(null != xMsg.getGroupId()){
					// With group notices off this returns before the broadcast, unlike a
					// suppressed private chat.
					if(!nativeSetting.isGroupNotice()){
						return ;
					}
					// The unread count from the database becomes the notification's number, and
					// nothing is posted while it is zero.
					int count = dbTools.countUnreadMsgByName(xMsg.getUserName(), xMsg.getGroupId());
					if (count > 0) {
						setMoodView(xMsg, intent, context, count);
					}
				}else{
					int count = dbTools.countUnreadMsgByName(xMsg.getUserName(), null);
					if (count > 0) {
						setMoodView(xMsg,intent,context,count);
					}
				}
			}
			
		}else if(xmppBean.getSys() >= 1 && xmppBean.getSystemType() != null){
			// Branches are tested in order and the first match wins; a known type whose setting
			// test fails falls through to the later tests.
			String sysType = xmppBean.getSysType();
			if(nativeSetting.isTweet() && SysType.NEW_FEED.getSysTypeValue().equals(sysType)){
                intent.putExtra("key_view_type", ViewType.TWEET_PUB_NOTE.toString());
                showMsgState(0, xmppBean.getMsg(), intent, context);
            }else if(nativeSetting.isTweet() && SysType.NEW_SHARE.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.TWEET_PUB_NOTE.toString());
				showMsgState(18, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_NOTICE.getSysTypeValue().equals(sysType)){
				// Only this branch forwards the raw extras to the opened screen, under "Extras".
				intent.putExtra("Extras", xMsg.getExtras());
				intent.putExtra("key_view_type", ViewType.TWEET_NOTIFIFATION.toString());
				showMsgState(5, xmppBean.getMsg(), intent, context);
			}else if(SysType.NOTICE_RECEIPT.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.TWEET_NOTIFIFATION.toString());
				showMsgState(33, xmppBean.getMsg(), intent, context);
            }else if(SysType.NEW_PM.getSysTypeValue().equals(sysType)){//内部信
                intent.putExtra("key_view_type", ViewType.TWEET_NOTIFIFATION.toString());
                showMsgState(34, xmppBean.getMsg(), intent, context);
            }else if(SysType.GIFT_SEND_OUT.getSysTypeValue().equals(sysType)){//礼券通知
                intent.putExtra("key_view_type", ViewType.TWEET_NOTIFIFATION.toString());
                showMsgState(35, xmppBean.getMsg(), intent, context);
            }
            else if(SysType.NEW_HOMEWORK.getSysTypeValue().equals(sysType) && nativeSetting.isHomeWorkNotice()){
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(4, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_INFOMATION.getSysTypeValue().equals(sysType) && nativeSetting.isInfoNotice()){
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(13, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_PARENT_CHANNEL.getSysTypeValue().equals(sysType) && nativeSetting.isInfoNotice()){
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(14, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_TEACHER_CHANEL.getSysTypeValue().equals(sysType) && nativeSetting.isInfoNotice()){
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(15, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_EXAM.getSysTypeValue().equals(sysType) && nativeSetting.isExamNotice()){
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(7, xmppBean.getMsg(), intent, context);
			}else if(SysType.EXAM_REMIND.getSysTypeValue().equals(sysType) && nativeSetting.isExamNotice()){
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(25, xmppBean.getMsg(), intent, context);
			}else if(SysType.HOMEWORK_REMIND.getSysTypeValue().equals(sysType) && nativeSetting.isHomeWorkNotice()){
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(26, xmppBean.getMsg(), intent, context);
			}else if(SysType.HOMEWORK_CORRECTED.getSysTypeValue().equals(sysType) && nativeSetting.isHomeWorkNotice()){
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(39, xmppBean.getMsg(), intent, context);
			}else if(SysType.CLASS_REVIEW.getSysTypeValue().equals(sysType)){
				// Stores the class id from the extras before the notification is posted.
				saveClassId(nativeUtils, xMsg);
				intent.putExtra("key_view_type", ViewType.APP.toString());
				showMsgState(24, xmppBean.getMsg(), intent, context);
			}else if(SysType.SCORE_PUBLISH.getSysTypeValue().equals(sysType)){
				String id;
				try {
					// The extras must be a JSON object with an "id" field; if parsing fails or the
					// field is absent, the method returns with no notification and no broadcast.
					id = new JSONObject(xMsg.getExtras()).getString("id");
				} catch (JSONException e) {
					return;
				}
				intent.putExtra("id", id);
				intent.putExtra("key_view_type", ViewType.SCHOOL_REPORT.toString());
				showMsgState(37, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_MICRO.getSysTypeValue().equals(sysType) && nativeSetting.isWeiKeNotice()){
				intent.putExtra("key_view_type", ViewType.DISCOVER.toString());
				showMsgState(6, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_GROUP_NOTICE.getSysTypeValue().equals(sysType) && nativeSetting.isGroupNotice()){
				intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
				showMsgState(10, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(sysType) && nativeSetting.isGroupNotice()){
				intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
				showMsgState(11, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_GROUP_FILE.getSysTypeValue().equals(sysType) && nativeSetting.isGroupNotice()){
				intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
				showMsgState(12, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_APPLY.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
				showMsgState(16, xmppBean.getMsg(), intent, context);
			}else if(SysType.APPLY_SUCCESS.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
				showMsgState(22, xmppBean.getMsg(), intent, context);
			}else if(SysType.APPLY_FAIL.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
				showMsgState(23, xmppBean.getMsg(), intent, context);
			}
			//学习通消息
			else if(SysType.LETTER.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.LETTER.toString());
				showMsgState(38, xmppBean.getMsg(), intent, context);
			}else if(SysType.APP_MSG.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.LETTER.toString());
				// Unlike the other branches, this one passes the app's name explicitly as the
				// title.
				showMsgState(39, xmppBean.getMsg(), context.getString(R.string.app_name), intent, context);
			}
			else if(SysType.NEW_COMMENT.getSysTypeValue().equals(sysType) && nativeSetting.isAtMeNotice()) {
				intent.putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
				showMsgState(19, xmppBean.getMsg(), intent, context);
                // When nothing observes MsgObservable, the comment cache is refreshed directly
                // from the extras. Otherwise observers get a TYPE_COMMENT_MSG message with the raw
                // extras string.
                if(MsgObservable.getInstance().countObservers() == 0){
                    TweetModel model = new TweetModel();
                    String extra = xMsg.getExtras();
                    if(extra != null){
                        // The avatar URL is built from the host's id and used when the cached
                        // comment is refreshed.
                        String url = Constants.buildChatAvatarUrl(nativeUtils.getHost().getId());
                        // The extras are parsed as a CommentExtra and applied to the comment cache
                        // without going through any observer.
                        model.refreshOCommentCache(new Gson().fromJson(extra, CommentExtra.class),url);
                    }
                }else{
                    Message msg = new Message();
                    msg.what = MsgObservable.TYPE_COMMENT_MSG;
                    msg.obj = xMsg.getExtras();
                    MsgObservable.getInstance().notifyMsgObservers(msg);
                }
			}else if(SysType.NEW_LIKE.getSysTypeValue().equals(sysType) && nativeSetting.isAtMeNotice()){
				intent.putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
				showMsgState(20, xmppBean.getMsg(), intent, context);
                 // Same pattern as for comments, but observers receive TYPE_PRAISE_MSG with the
                 // whole XmppMsg, not the extras string.
                 if(MsgObservable.getInstance().countObservers() == 0){
                    TweetModel model = new TweetModel();
                    String extra = xMsg.getExtras();
                    if(extra != null){
                        // The extras are parsed as a PraiseExtra for the praise cache.
                        model.refreshOPraiseCache(new Gson().fromJson(extra, PraiseExtra.class));
                    }
                }else{
                    Message msg = new Message();
                    msg.what = MsgObservable.TYPE_PRAISE_MSG;
                    msg.obj = xMsg;
                    MsgObservable.getInstance().notifyMsgObservers(msg);
                }
			}else if(SysType.NEW_CALL_ME.getSysTypeValue().equals(sysType) && nativeSetting.isAtMeNotice()){
				intent.putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
				showMsgState(21, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.TWEET.toString());
				showMsgState(8, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)){
				intent.putExtra("key_view_type", ViewType.TWEET.toString());
				showMsgState(9, xmppBean.getMsg(), intent, context);
			}else if(SysType.NEW_REPLY.getSysTypeValue().equals(sysType) && nativeSetting.isAtMeNotice()){
				intent.putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
				showMsgState(17, xmppBean.getMsg(), intent, context);
			}else if(SysType.GROUP_APPLY_REFUSE.getSysTypeValue().equals(sysType)) {
				intent.putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
				showMsgState(3, xmppBean.getMsg(), intent, context);
			}else if(SysType.getByName(sysType) == null){ // 其它未定类型
				intent.putExtra("key_view_type", sysType);
				// Integer.MAX_VALUE keeps these unrecognised types apart from the fixed ids above,
				// but all of them share one notification slot.
				showMsgState(Integer.MAX_VALUE, xmppBean.getMsg(), intent, context);
			}
		}
		
		//校讯通消息
		if(Constants.SCHOOL_TYPE == CustomVersion.JXT){
			String sysType = xmppBean.getSysType();
			for(String msg : Constants.JX_MSG_SET){
				if(msg.equals(sysType)){
					intent.putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
					// The id is the string's hashCode, which may be any int, negative included;
					// only the first matching entry posts.
					showMsgState(msg.hashCode(), xmppBean.getMsg(), intent, context);
					break;
				}
			}
		}
			
		
		// setPackage keeps the broadcast inside this app; it carries the bean's sys, sysType and
		// msg.
		Intent i = new Intent("cn.com.belterix.Message.MESSAGE_RECEIVED");
		i.putExtra("sys", xmppBean.getSys());
		i.putExtra("sysType", xmppBean.getSysType());
		i.putExtra("msg", xmppBean.getMsg());
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	/**
	 * Summarises what arrived while offline: each counter in XmppMsgController that is above zero,
	 * and whose setting (if any) allows it, posts one notification. Many ids match those used by
	 * showNotification, so a summary replaces a live notification of the same kind.
	 */
	public static void showOfflineNotification(Context context, XmppMsg xMsg){
		SettingManager settingManager = AppContext.getInstance().getSettingManager();
		if(!settingManager.shouldNotify()){
			return;
		}
		NativeUtils nativeUtils = NativeUtils.getInstance(context);
		NativeSetting nativeSetting = nativeUtils.getNativeSettings();

		Intent intent = new Intent(context, Constants.getMainClazz());
		// "Extras" is set once, and the one intent is reused by every post below; each post
		// overwrites key_view_type first.
		intent.putExtra("Extras", xMsg.getExtras());
		XmppDbTool dbTools = nativeUtils.getXmppDbInstance();
		//普通消息
		if (XmppMsgController.msgCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
			// The posted number comes from the database rather than the counter. For example, a
			// counter of 3 with 5 recent messages in the database resets the counter to 5 and
			// shows 5. If the database count is 0, nothing is posted and the counter is left
			// unchanged.
			int count = dbTools.getRecentMessageCount();
			if(count > 0){
				XmppMsgController.msgCounter.set(count);
				showMsgState(1,
						context.getString(R.string.have_new_pm_message,count), intent, context);
			}
		}
		//未读的学习通信息
		if (XmppMsgController.letterCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.CONVERSATION.toString());
			// Id 38 is also used by LETTER messages in showNotification.
			showMsgState(38, context.getString(R.string.letter_new), intent, context);
		}
		//圈子
		if (nativeSetting.isTweet() && XmppMsgController.tweetCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			// The tweet counter's current value is formatted into the text.
			showMsgState(0,
					context.getResources().getString(R.string.have_new_tweet,XmppMsgController.tweetCounter.get()), intent, context);
		}
		//通知
		if (XmppMsgController.noticeCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			showMsgState(5,
					context.getResources().getString(R.string.have_new_notification), intent, context);
		}
		//作业
		if (XmppMsgController.zuoyCounter.get() > 0 && nativeSetting.isHomeWorkNotice()) {
			intent.putExtra("key_view_type", ViewType.APP.toString());
			showMsgState(4,
					context.getResources().getString(R.string.have_new_homework), intent, context);
		}
		//考试
		if (XmppMsgController.ceyCounter.get() > 0 && nativeSetting.isExamNotice()) {
			intent.putExtra("key_view_type", ViewType.APP.toString());
			showMsgState(7,
					context.getResources().getString(R.string.have_new_exam), intent, context);
		}
		//成绩单
		if (XmppMsgController.chengjdCounter.get() > 0 && nativeSetting.isAtMeNotice()) {
			intent.putExtra("key_view_type", ViewType.APP.toString());
			showMsgState(37,
					context.getResources().getString(R.string.have_new_report), intent, context);
		}
		//微课程
		if (XmppMsgController.weikCounter.get() > 0 && nativeSetting.isWeiKeNotice()) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			showMsgState(6,
					context.getResources().getString(R.string.have_new_mirco), intent, context);
		}
		//班级相册
		if (XmppMsgController.classAlbumCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			showMsgState(8,
					context.getResources().getString(R.string.have_new_class_album), intent, context);
		}
		//班级资源
		if (XmppMsgController.classfileCounter.get() > 0) {
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			showMsgState(9,
					context.getResources().getString(R.string.have_new_class_file), intent, context);
		}
		//@我
		if (XmppMsgController.relativeCounter.get() > 0
				&& nativeSetting.isAtMeNotice()) {
			intent.putExtra("key_view_type",
					ViewType.TWEET_COMMENT_AT_ME.toString());
			// The at-me counter's value is formatted into the text; id 17 is also used for
			// NEW_REPLY.
			showMsgState(17,
					context.getResources().getString(R.string.have_messages_at_me,XmppMsgController.relativeCounter.get()),
					intent, context);
		}
		// Unlike the live path, this broadcast carries no extras.
		Intent i = new Intent("cn.com.belterix.Message.MESSAGE_RECEIVED");
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	/**
	 * 取消通知，接口不在使用
	 */
	@Deprecated
	public static void cancel(Context cxt,int... noticeIds){
		// Only the null check uses cxt; the manager comes from the application context. Calling
		// with no ids does nothing.
		if(cxt != null){
			for(int noticeId : noticeIds){
				NotificationManager manager = NativeUtils.getInstance(AppContext.getInstance()).getNotificationManager();
				if(manager != null){
					manager.cancel(noticeId);
				}
			}
		}
	}
	/**
	 * 取消通知
	 */
	public static void cancel(int... noticeIds){
		// The manager is fetched again for each id; each id is skipped while it is null, and
		// calling with no ids does nothing.
		for(int noticeId : noticeIds){
			NotificationManager manager = NativeUtils.getInstance(AppContext.getInstance()).getNotificationManager();
			if(manager != null){
				manager.cancel(noticeId);
			}
		}
	}
	
	/**
	 * Posts the message under id (replacing one posted before under it); a tap starts intent.
	 * Without a title the app's name is shown.
	 */
	public static void showMsgState(int id, String msg, String title, Intent intent, Context cxt){
		// Passes a count of 0, so the notification shows no number.
		notify(cxt, id, title, msg, 0, intent);
	}
	
	public static void showMsgState(int id, String msg, Intent intent, Context cxt){
		// A null title makes notify fall back to the app's name.
		showMsgState(id, msg, null, intent, cxt);
	}
	
	/**
	 * Saves the class id from a CLASS_REVIEW message's extras under "key_class_id".
	 */
	private static void saveClassId(NativeUtils nativeUtils, XmppMsg xMsg){
		SharedPreferenceUtils prefer = nativeUtils.getSharedPreferenceUtils();
		String extras = xMsg.getExtras();
		// Gson returns null for null extras, so nothing is saved; malformed JSON throws an
		// unchecked exception that propagates to showNotification.
		ClassBean classBean = new Gson().fromJson(extras, ClassBean.class);
		if(classBean != null){
			prefer.put("key_class_id", classBean.getClassId());
		}
	}
	
	/**
	 * Returns false when MessageCache holds this conversation's id. For example, with the cache at
	 * "g1", a message in group "g1" is not notified, while a private message from friend "g1" with
	 * no group is also not notified. An empty cache (null) allows everything.
	 */
	private static boolean isNotify(NativeUtils nativeUtils, String fid, String groupId){
		boolean flag = true;
		String currentCache = MessageCache.getInstance().getCache();
		if(currentCache != null){
			// Group messages are compared by group id, and other messages by friend id.
			if(groupId != null){
				if(MessageCache.getInstance().getCache().equals(groupId)){
					flag = false;
				}
			}else{
				if(MessageCache.getInstance().getCache().equals(fid)){
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * The notification of a chat message: the sender's (or the group's) name, the message and the
	 * count of unread messages, under id 1 for a person and 27 for a group (which the chat screen
	 * cancels when it opens).
	 */
	public static void setMoodView(XmppMsg xMsg,Intent intent,Context context,int count){
		boolean group = !StringUtils.isEmpty(xMsg.getGroupId());
		String title = group ? xMsg.getGroupName() : xMsg.getUserName();
		// Falls back to the group id or friend id when the name is empty, so the title is never
		// blank when an id exists.
		if(StringUtils.isEmpty(title)){
			title = group ? xMsg.getGroupId() : xMsg.getFriendid();
		}
		notify(context, group ? 27 : 1, title, xMsg.getMessage(), count, intent);
	}

	private static void notify(Context cxt, int id, String title, String msg, int count, Intent intent){
		// Without a manager, nothing is posted.
		NotificationManager manager = NativeUtils.getInstance(cxt).getNotificationManager();
		if(manager == null){
			return;
		}
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// From Android 8 a notification is shown only on a channel that exists.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					cxt.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
			// Channel-based builder for Android 8 and later.
			builder = new Notification.Builder(cxt, CHANNEL_ID);
		}else{
			// Before Android 8 there are no channels, so the plain builder is used.
			builder = new Notification.Builder(cxt);
		}
		// An empty title shows the app's name. Auto-cancel removes the notification on tap. The id
		// doubles as the request code, so distinct ids keep distinct PendingIntents, and
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same id.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(StringUtils.isEmpty(title) ? cxt.getString(R.string.app_name) : title)
				.setContentText(msg)
				.setTicker(msg)
				.setNumber(count)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(cxt, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// A notification already posted under this id is replaced in place.
		manager.notify(id, builder.build());
	}
}
