/*
 * Handles incoming XMPP packets for the app. A message with a body is acknowledged to its sender,
 * skipped if its callback id was seen before, then parsed, stored, counted toward badge counters
 * and passed on as broadcasts and notifications. A message without a body confirms that an
 * outgoing message was delivered. processPacket drives the flow: it reads the server time and the
 * "cb" id from the extensions, then branches on the parsed sys and sysType through doFilter,
 * doSysMessageAction, messageCount and the notification helpers. State shared across packets
 * includes the reused cb/ff/to extensions, the group blacklist, the id cache, and flags that fold
 * a burst of offline messages into one delayed notification.
 */
package cn.com.belterix.clover.service.xmpp.listener;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbEngine;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.MsgCache;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.contact.bean.NewApply;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.clover.service.xmpp.filter.MessageFilter;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ApplyExtra;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.entity.TweetModel;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListener implements PacketListener {

	/**
	 * Holds the ids of groups whose forum set value is 2. The list is cleared and rebuilt for each
	 * group message, so it reflects only the group list read on the latest groupMsgFilter call.
	 */
	private List<String> blackList = new ArrayList<String>();
	/**
	 * True while a delayed offline notification is pending. Offline messages that arrive in that
	 * window schedule no timer of their own, so a burst gives one notification.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Set only by the offline message that starts the timer; showExtraMsg reads and clears it when
	 * the timer fires.
	 */
	private volatile boolean hasNoticeReceipt;
	private volatile boolean hasNewNotice;
	/**
	 * One instance of each is reused for every acknowledgement, with its namespace overwritten per
	 * call. ffExtension therefore carries the c2g/c2c value that processPacket set for the packet
	 * being acknowledged.
	 */
	private SimplePacketExtension cbExtension;
	private SimplePacketExtension ffExtension;
	private SimplePacketExtension toExtension;
	private XmppDbEngine	   dbEngine;
	private AppContext 					appContext;
	private ChatUtils			 beanBuilder;
	/**
	 * processPacket goes past the acknowledgement only when add(uuid) returns true for the
	 * message's callback id.
	 */
	private MsgCache						cache;
	/**
	 * Milliseconds: offline notifications are batched over 3 seconds.
	 */
	private final static int OFFLINE_DELAY_TIME = 3000;

	/**
	 * The extensions are built here so they exist before the first packet arrives.
	 */
	public MessageListener() {
		this.dbEngine = XmppDbTool.getInstance(null);
		this.beanBuilder = new ChatUtils();
		initSPExtensions();
		appContext = AppContext.getInstance();
		cache = new MsgCache();
	}

	/**
	 * Clears the list first, then keeps forums whose set equals 2. For example, forums with set
	 * values 1, 2, 2 add two group ids.
	 */
	private void fillList(List<ForumDTO> groups) {
		blackList.clear();
		for (ForumDTO forum : groups) {
			if (2 == forum.getSet()) {
				blackList.add(beanBuilder.getGroupId(forum));
			}
		}
	}

	/**
	 * Marks the message shieldStatus 2 when its group is blacklisted. If group info isn't loaded,
	 * it refreshes once and retries. If the list is still null, the message is left as is. An
	 * HttpException goes up to doFilter.
	 */
	private void groupMsgFilter(XmppMsg msg) throws HttpException {
		resertList();
		List<ForumDTO> groups = GroupInfoModel.sInstance.get().getGroupInfos();
		if(groups != null){
			fillList(groups);
			if (blackList.contains(msg.getGroupId())) {
				msg.setShieldStatus(2);
			}
		}else{
			GroupInfoModel.sInstance.get().refresh(true);
			groups = GroupInfoModel.sInstance.get().getGroupInfos();
			if(groups != null){
				fillList(groups);
				if (blackList.contains(msg.getGroupId())) {
					msg.setShieldStatus(2);
				}
			}
		}
	}

	private void resertList(){
		blackList.clear();
	}

	/**
	 * A new Timer is created for each call. After 3 s it shows the offline notification for the
	 * first message of the burst, then clears isRunning before broadcasting, so a later offline
	 * message can schedule again.
	 */
	private void sendOfflineNotify(final XmppMsg xMsg){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showNotification(xMsg,true);
				isRunning = false;
				sendReceiveMessageBroadCast(xMsg);
			}
		}, OFFLINE_DELAY_TIME);
	}

	/**
	 * Element names are fixed here; namespaces are filled in per message by processPacket and
	 * sendFeedbackMsg.
	 */
	private void initSPExtensions() {
		cbExtension = new SimplePacketExtension("cb");
		ffExtension = new SimplePacketExtension("ff");
		toExtension = new SimplePacketExtension("to");
	}

	@Override
	public void processPacket(Packet packet) {
		// Packets that are not Message instances are ignored.
		if (packet instanceof Message) {
			Message msg  = (Message) packet;
			// The time comes from the "st" extension, or the current time if there is none. The
			// uuid is the "cb" extension namespace, or "" when absent.
			String timeStamp = getServerTimer(msg);
			String uuid	= setCallBackIQ(msg,timeStamp);
			if(msg.getBody() != null) {
				// A jabber:x:delay extension marks stored, offline delivery. Its stamp replaces
				// the server time and is formatted with milliseconds.
				DelayInformation extenion = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
				boolean isOffline = false;
				if (extenion != null) {
					isOffline = true;
					timeStamp = DateUtils.formatDate(extenion.getStamp(), "yyyy-MM-dd HH:mm:ss.SSS");
				}
				LogUtils.e("xmpp body:" + msg.getBody()+";isOffline："+isOffline+";sender:" + msg.getFrom());

				// Must be set before sendFeedbackMsg, which attaches ffExtension to the
				// acknowledgement.
				if (MessageFilter.isGroupMessage(msg.getBody())) {
					ffExtension.setNamespace("c2g");
				} else {
					ffExtension.setNamespace("c2c");
				}
				// The acknowledgement goes out before the duplicate check, so repeated packets are
				// still acknowledged.
				sendFeedbackMsg(msg.getFrom(), uuid);
				if(cache.add(uuid)) {
					XmppMsg xMsg = beanBuilder.parseMessage(msg, uuid, timeStamp);
					// sys 2 is a receipt: the body lists message ids separated by commas (for
					// example "a,b" updates two ids). It is not stored as a message, and only live
					// receipts are broadcast.
					if(xMsg.getSys()==2){
						dbEngine.updateReceiptStatus(xMsg.getMessage().split(","));
						if(!isOffline){
							sendReceiveMessageBroadCast(xMsg);
						}
					}else {
						// doFilter returning true drops the message completely: nothing is stored,
						// counted or notified.
						if (!doFilter(xMsg)) {
							xMsg.setIsread(1);
							// Because && short-circuits, transApplyMsg runs only for
							// APPLY_SUCCESS. Whatever it returns, the message is then inserted,
							// either here or in the final else branch.
							if(SysType.APPLY_SUCCESS.getSysTypeValue().equals(xMsg.getSysType())
									&& !dbEngine.transApplyMsg(xMsg)){
								dbEngine.insertInnerMessage(xMsg);
							}else if(SysType.APP_MSG.getSysTypeValue().equals(xMsg.getSysType())){
								// Offline app messages are dropped. Live ones are replaced by the
								// record loaded from server config, and a null result ends
								// processing.
								if(isOffline){
									return;
								}
								xMsg = saveAppMsg(xMsg);
								if(xMsg == null){
									return;
								}
							}else if(SysType.NEW_CLASS_PHOTO.getSysTypeValue().equals(xMsg.getSysType())){
								// Stored as NEW_CLASS_ALBUM, so counting and the broadcast see the
								// album type.
								xMsg.setSysType(SysType.NEW_CLASS_ALBUM.getSysTypeValue());
								dbEngine.insertInnerMessage(xMsg);
							}else{
								dbEngine.insertInnerMessage(xMsg);
							}
							// The single & evaluates both sides, so doSysMessageAction always
							// runs. The badge rises only when it returns false (it returns true
							// only for group removals) and the message isn't shielded.
							if(!doSysMessageAction(xMsg,isOffline)&xMsg.getShieldStatus()!=2){
								//如果开关未开启(未接收消息)不进行未读(角标数量增加)
								messageCount(xMsg.getSysType(),xMsg.getSys());
							}
							if(!isOffline) {
								sendReceiveMessageBroadCast(xMsg);
							}
							// A live class removal is handled inside IsClassRemoveMsg and gets no
							// normal notification.
							if((!isOffline) && (IsClassRemoveMsg(xMsg))){
								return;
							}
							// Only unshielded messages notify; groupMsgFilter sets 2 for
							// blacklisted groups.
							if(xMsg.getShieldStatus()==0) {
								if (!isOffline) {
									showNotification(xMsg, false);
								} else {
									// These offline types are shown at once, each on its own,
									// outside the batching timer.
									if(SysType.APPLY_FAIL.getSysTypeValue().equals(xMsg.getSysType())||SysType.GROUP_APPLY_REFUSE.getSysTypeValue().equals(xMsg.getSysType())){
										NotificationUtils.showNotification(appContext,xMsg);
									}else if(SysType.GIFT_SEND_OUT.getSysTypeValue().equals(xMsg.getSysType())){
										NotificationUtils.showNotification(appContext, xMsg);
									}else if(!isRunning) {
										isRunning = true;
										sendOfflineNotify(xMsg);
										if(SysType.NOTICE_RECEIPT.getSysTypeValue().equals(xMsg.getSysType())){
											hasNoticeReceipt = true;
										}else if(SysType.NEW_PM.getSysTypeValue().equals(xMsg.getSysType())){
											hasNewNotice = true;
										}
									}
								}
							}
						}
					}
				}
			}else{
				// A body-less message confirms a send. The row is marked -2 with the server time,
				// and the success broadcast is sent only if a row was updated.
				LogUtils.d("xmpp 发送成功，ID为"+uuid);
				if(dbEngine.updateSendMessageStatus(uuid,timeStamp,-2)){
					sendMsgSuccessBroadcast(uuid,timeStamp);
				}
			}
		}
	}

	/**
	 * Reads classId from the extras JSON and finds the matching group. The message is rewritten as
	 * a group album entry with groupId "classId:1" (classId 42 gives "42:1") and inserted,
	 * returning true. Empty extras, bad JSON, missing group info or no match return false and
	 * insert nothing.
	 */
	private boolean parseClassAlbumMsg(XmppMsg msg) {
		String extra = msg.getExtras();
		if(TextUtils.isEmpty(extra)){
			return false;
		}
		long classId = 0L;
		try {
			classId = new JSONObject(extra).getLong("classId");
		} catch (JSONException e) {
			return false;
		}
		List<ForumDTO> groups = GroupInfoModel.sInstance.get().getGroupInfos();
		if(groups==null){
			return false;
		}
		for(ForumDTO group:groups){
			if(group.getId()==classId){
				String fId = beanBuilder.getGroupFriendId();
				msg.setFriendid(fId);
				msg.setGroupId(classId + ":1");
				msg.setGroupName(group.getName());
				msg.setExtras(msg.getExtras());
				msg.setSysType(SysType.NEW_GROUP_ALBUM.getSysTypeValue());
				msg.setSys(1);
				msg.setName(msg.getMessage());
				dbEngine.insertInnerMessage(msg);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same matching and rewriting as parseClassAlbumMsg, but it tags the message NEW_GROUP_FILE
	 * and leaves the extras untouched.
	 */
	private boolean parseClassFileMsg(XmppMsg msg) {
		String extra = msg.getExtras();
		if(TextUtils.isEmpty(extra)){
			return false;
		}
		long classId = 0L;
		try {
			classId = new JSONObject(extra).getLong("classId");
		} catch (JSONException e) {
			return false;
		}
		List<ForumDTO> groups = GroupInfoModel.sInstance.get().getGroupInfos();
		if(groups==null){
			return false;
		}
		for(ForumDTO group:groups){
			if(group.getId()==classId){
				String fId = beanBuilder.getGroupFriendId();
				msg.setFriendid(fId);
				msg.setGroupId(classId + ":1");
				msg.setGroupName(group.getName());
				msg.setSysType(SysType.NEW_GROUP_FILE.getSysTypeValue());
				msg.setSys(1);
				msg.setName(msg.getMessage());
				dbEngine.insertInnerMessage(msg);
				return true;
			}
		}
		return false;
	}

	/**
	 * The incoming message's fields are not read. The result is the "notice_center" preload config
	 * message, marked read and written with updateXmppMsg. The app counter rises only when that
	 * update succeeds. Any exception, a missing map or a failed update yields null.
	 */
	private XmppMsg saveAppMsg(XmppMsg xMsg) {
		XmppMsg result = null;
		SettingApiImpl settingApi = new SettingApiImpl();
		try {
			String json = settingApi.preLoadConfig("notice_center");
			Gson gson = new Gson();
			PreloadBean bean = gson.fromJson(json, PreloadBean.class);
			if(bean!=null&&bean.getNoticeCenterMap()!=null){
				result = bean.getNoticeCenterMap().getMessage().convert();
				result.setIsread(1);
				if(dbEngine.updateXmppMsg(result)){
					XmppMsgController.appMsgCounter.incrementAndGet();
				}else{
					result = null;
				}
			}
		}catch (Exception e){
		}
		return result;
	}

	/**
	 * Returns true only for FEED_DEL messages with no group id, even when the extras are null or
	 * unparsable. Group messages are never filtered, only possibly marked shielded; an
	 * HttpException leaves them unshielded.
	 */
	private boolean doFilter(XmppMsg xMsg){
		boolean filter = false;
		
		if(xMsg.getGroupId() != null) {
			try {
				groupMsgFilter(xMsg);
			}catch (HttpException e){
				filter = false;
			}
		}else {
			if(SysType.FEED_DEL.getSysTypeValue().equals(xMsg.getSysType())){
				filter = true;
				String extras = xMsg.getExtras();
				JSONObject jObj;
				try {
					if(extras!=null){
						jObj = new JSONObject(xMsg.getExtras());
						// With no observers the tweet cache is refreshed directly; otherwise
						// observers get TYPE_FEED_DEL_MSG with the feed id.
						if(MsgObservable.getInstance().countObservers()==0){
							TweetModel model = new TweetModel();
							model.refreshOTweetCache(jObj.getString("id"));
						}else{
							android.os.Message msg = new android.os.Message();
							msg.what = MsgObservable.TYPE_FEED_DEL_MSG;
							msg.obj = jObj.getString("id");
							MsgObservable.getInstance().notifyMsgObservers(msg);
						}
					}

				} catch (JSONException e) {
					// deleted feeds are filtered even if the extras can't be parsed
				}

			}
		}
		return filter;
	}

	/**
	 * Returns true only for CLASS_REMOVE. Students, and teachers whose classId has one entry ("7"
	 * splits to length 1), get a relogin broadcast; a teacher with "7,9" does not. A state
	 * notification with id 36 is always shown.
	 */
	private boolean IsClassRemoveMsg(XmppMsg xMsg) {
		if(SysType.CLASS_REMOVE.getSysTypeValue().equals(xMsg.getSysType())){
			ContactItem host = NativeUtils.getInstance(appContext).getHost();
			if(!host.isTeacher()||host.getClassId().split(",").length==1){
				Intent i = new Intent("action.main.relogin");
				i.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(i);
			}
			Intent intent = new Intent();
			NotificationUtils.showMsgState(36, xMsg.getMessage(), intent, appContext);
			return true;
		}
		return false;
	}

	/**
	 * The first matching branch wins, so order matters. Any sys 0 message that isn't NEW_APPLY or
	 * NEW_GROUP_APPLY counts in msgCounter before the letter or feed checks. NEW_APPLY raises two
	 * counters, and unmatched types raise none.
	 */
	private void messageCount(String sysType,int sys) {
		if(SysType.NEW_APPLY.getSysTypeValue().equals(sysType)){
			XmppMsgController.newFriendCounter.incrementAndGet();
			XmppMsgController.msgCounter.incrementAndGet();

		}else if(SysType.NEW_GROUP_APPLY.getSysTypeValue().equals(sysType)){
			XmppMsgController.msgCounter.incrementAndGet();

		}else if(CollectionUtils.isContain(Constants.pm,sysType)||sys==0){
			XmppMsgController.msgCounter.incrementAndGet();

		}else if(CollectionUtils.isContain(Constants.letter,sysType)){
			XmppMsgController.letterCounter.incrementAndGet();

		}else if(CollectionUtils.isContain(Constants.feed,sysType)){
			XmppMsgController.tweetCounter.incrementAndGet();

		}else if(SysType.NEW_NOTICE.getSysTypeValue().equals(sysType)){
			XmppMsgController.noticeCounter.incrementAndGet();

		}else if(CollectionUtils.isContain(Constants.homework,sysType)){
			XmppMsgController.zuoyCounter.incrementAndGet();

		}else if(CollectionUtils.isContain(Constants.exam,sysType)){
			XmppMsgController.ceyCounter.incrementAndGet();

		}else if(SysType.NEW_MICRO.getSysTypeValue().equals(sysType)){
			XmppMsgController.weikCounter.incrementAndGet();

		}else if(CollectionUtils.isContain(Constants.relatedMe,sysType)){
			XmppMsgController.relativeCounter.incrementAndGet();

		}else if(SysType.SCORE_PUBLISH.getSysTypeValue().equals(sysType)){
			XmppMsgController.chengjdCounter.incrementAndGet();

		}else if(SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)){
			XmppMsgController.classAlbumCounter.incrementAndGet();

		}else if(SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)){
			XmppMsgController.classfileCounter.incrementAndGet();

		}
	}

	/**
	 * The offline path also adds the notice summary built by showExtraMsg.
	 */
	private void showNotification(XmppMsg xMsg,boolean isOffline){
		if (!isOffline) {
			NotificationUtils.showNotification(appContext, xMsg);
		}else{
			NotificationUtils.showOfflineNotification(appContext,xMsg);
			showExtraMsg();
		}
	}

	/**
	 * When both flags are set, the new-notice text overwrites the receipt text; both flags are
	 * cleared and both open the TWEET view. Nothing is shown when neither flag is set.
	 */
	private void showExtraMsg() {
		Intent intent = new Intent(appContext, Constants.getMainClazz());
		String msg = null;
		if(hasNoticeReceipt){
			hasNoticeReceipt = false;
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			msg = appContext.getString(R.string.has_notice_receipt);
		}
		if(hasNewNotice){
			hasNewNotice = false;
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			msg = appContext.getString(R.string.has_new_notice);
		}
		if(msg!=null){
			NotificationUtils.showMsgState(33,msg, intent, appContext);
		}
	}

	/**
	 * setPackage limits delivery to receivers in this app.
	 */
	private void sendReceiveMessageBroadCast(XmppMsg msg){
		Intent intent = new Intent("cn.com.belterix.clover.xm.newMessage");
		intent.putExtra("message", msg);
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	}

	/**
	 * Uses the first "st" extension's namespace as the time. Values containing T or Z are
	 * converted from UTC to local time; others are returned as they are, including an empty
	 * string.
	 */
	private String getServerTimer(Message ms) {
		String namespace;
		Iterator<PacketExtension> iterator = ms.getExtensions().iterator();
		PacketExtension p = null;
		while (iterator.hasNext()) {
			p = iterator.next();
			if ("st".equals(p.getElementName())) {
				namespace = p.getNamespace();
				if(!StringUtils.isEmpty(namespace)&&(namespace.contains("T")||namespace.contains("Z"))){
					namespace = DateUtils.UTC2LocalTime(namespace);
				}
				return namespace;
			}
		}
		return DateUtils.formatNowDate();
	}

	/**
	 * If several "cb" extensions are present, the last one wins. The result is "", not null, when
	 * none exists, and processPacket then uses "" as the cache and status key.
	 */
	private synchronized String setCallBackIQ(Message ms,String transtime){
		String timer = "";
		Iterator<PacketExtension> iterator = ms.getExtensions().iterator();
		PacketExtension p = null;
		while (iterator.hasNext()) {
			p = iterator.next();
			if ("cb".equals(p.getElementName())) {
				timer = p.getNamespace();
			}
		}
		return timer;
	}

	/**
	 * The acknowledgement echoes the uuid in cb, carries the c2g/c2c ff value, and adds "to" with
	 * the host id. It is addressed with setTo, not by the chat participant. Nothing is sent when
	 * the chat manager or the host id is missing, and an XMPPException is only logged.
	 */
	private void sendFeedbackMsg(String From, String uuid) {
		Chat newchat = null;
		Message feedbackMsg = null;

		try {
			ChatManager chatmanager = XmppConnectTool.getInstance(appContext).getChatManager();
			if (chatmanager != null) {
				newchat = chatmanager.createChat("", null);

				feedbackMsg = new Message();
				feedbackMsg.setTo(From);
				cbExtension.setNamespace(uuid);
				feedbackMsg.addExtension(cbExtension);
				feedbackMsg.addExtension(ffExtension);
				ContactItem host = AppContext.getInstance().getHost();
				if(host!=null){
					if(!TextUtils.isEmpty(host.getId())){
						String mto = host.getId();
						if(!StringUtils.isEmpty(mto)){
							toExtension.setNamespace(mto);
							feedbackMsg.addExtension(toExtension);
						}
						newchat.sendMessage(feedbackMsg);
					}
				}
			}
		} catch (XMPPException e) {
			LogUtils.e("FeedbackMsg fail-->：" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Receivers get the uuid and server timestamp so they can update the sent message.
	 */
	private void sendMsgSuccessBroadcast(String id, String timeStamp){
		Intent intent = new Intent("cn.com.belterix.clover.xm.send.success");
		intent.putExtra("uuid",id);
		intent.putExtra("timeStamp",timeStamp);
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	}

	/**
	 * Acts only when sys > 0. It returns true only when the user leaves a group or a whole group
	 * is removed, which makes processPacket skip counting. The other branches update state or
	 * broadcast and return false.
	 */
	private boolean doSysMessageAction(final XmppMsg xmppMsg, boolean isOffline) {
		if (xmppMsg.getSys() > 0) {

			//群组成员移除
			if (SysType.GROUP_MEM_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())){
				if(!TextUtils.isEmpty(xmppMsg.getExtras())) {
					ApplyExtra bean = new Gson().fromJson(xmppMsg.getExtras(), ApplyExtra.class);
					String uid = NativeUtils.getInstance(appContext).getHost().getId();
					if (uid.equals(bean.getUid())){
						// 成员本人
						try {
							// The badge drops by one less than the unread count when that count is
							// above 1, otherwise by the count: 5 unread subtracts 4, 1 subtracts
							// 1, 0 subtracts nothing. A DbException skips the adjustment but not
							// the deletion.
							long l = dbEngine.countOneChatUnreadMsg(xmppMsg.getGroupId(),null);
							LogUtils.e("xmpp body 已存："+l+";角标："+XmppMsgController.msgCounter.get());
							int i = (int)l>1?(int)l - 1:(int)l;
							i = XmppMsgController.msgCounter.addAndGet(-i);
							LogUtils.e("xmpp body 最终角标："+i);
						} catch (DbException e) {
						}
						// Deletes the conversation, then the group itself when a group id is
						// present.
						dbEngine.deleteOneConversation(xmppMsg);
						if (!TextUtils.isEmpty(xmppMsg.getGroupId()))
							dbEngine.deleteGroupById(xmppMsg.getGroupId());//将本人所在群组删除;
						return true;
					}
				}

			//全组删除
			}else if (SysType.GROUP_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())){//全组删除

				try {
					// The same unread adjustment as for removing a member, applied without
					// checking who was removed.
					long l = dbEngine.countOneChatUnreadMsg(xmppMsg.getGroupId(),null);
					LogUtils.e("xmpp body 已存："+l+";角标："+XmppMsgController.msgCounter.get());
					int i = (int)l>1?(int)l - 1:(int)l;
					i = XmppMsgController.msgCounter.addAndGet(-i);
					LogUtils.e("xmpp body 最终角标："+i);
				} catch (DbException e) {
				}
				dbEngine.deleteOneConversation(xmppMsg);

				if(!TextUtils.isEmpty(xmppMsg.getGroupId())){
					dbEngine.deleteGroupById(xmppMsg.getGroupId());//将本人所在群组删除;
				}

				return true;

			//群名称变更
			}else if(SysType.GROUP_NAME_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())){
				// Renames only when both the group id and the new name are present.
				if(!TextUtils.isEmpty(xmppMsg.getGroupId())&&!TextUtils.isEmpty(xmppMsg.getGroupName())){
					dbEngine.groupNamesChange(xmppMsg.getGroupId(), xmppMsg.getGroupName());
				}
			}else if(SysType.FRIEND_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())){//删除好友
				// Only the first contact group is searched. The first user whose id matches the
				// extras uid is removed, counted out and deleted from the contacts database, and
				// the loop stops there. The broadcast goes out even without a match.
				if(!TextUtils.isEmpty(xmppMsg.getExtras())) {
					Gson gson = new Gson();
					NewApply applyBean = gson.fromJson(xmppMsg.getExtras(), NewApply.class);
					List<ContactGroup> grouplist = appContext.getGroupList();
					if (!CollectionUtils.isEmpty(grouplist)) {
						ContactGroup fG = grouplist.get(0);
						for (User friend : fG.getList()) {
							if (friend.getUserId() == Long.valueOf(applyBean.getUid()).longValue()) {
								fG.getList().remove(friend);
								fG.refreshCount(friend.getUserId(), false);
								DBContactsHelper.getInstance().delete(applyBean.getUid());
								break;
							}
						}
					}
					Intent intent = new Intent("cn.com.belterix.Message.APPLY_FRIEND");
					intent.setPackage(appContext.getPackageName());
					appContext.sendBroadcast(intent);
				}
			}else if(SysType.APPLY_SUCCESS.getSysTypeValue().equals(xmppMsg.getSysType())){//添加好友成功
				// Adds a User with the extras name and uid to the contact group with id 5,
				// creating its list when null. The broadcast goes out even if the extras aren't
				// JSON or no such group exists.
				ContactGroup friend = null;
				if(StringUtils.isJson(xmppMsg.getExtras())){
					Gson gson = new Gson();
					ApplyExtra beanApply = gson.fromJson(xmppMsg.getExtras(), ApplyExtra.class);
					if(!CollectionUtils.isEmpty(appContext.getGroupList())){
						for(ContactGroup group:appContext.getGroupList()){
							if(5L==group.getId()){
								friend = group;
								break;
							}
						}
						if(friend!=null){
							User f = new User();
							f.setName(beanApply.getuName());
							f.setUserId(Long.valueOf(beanApply.getUid()));
							List<User> friends = friend.getList();
							if(friends==null){
								friends = new ArrayList<User>();
								friend.setList(friends);
							}
							friends.add(f);
							friend.refreshCount(f.getUserId(), true);
						}
					}
				}
				Intent intent = new Intent("cn.com.belterix.Message.APPLY_FRIEND");
				intent.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(intent);
			}else if(SysType.MAIL_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())){
				Intent intent = new Intent();
				intent.setAction("action_mail_change");
				intent.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(intent);
			}else if(SysType.USER_REMOVED.getSysTypeValue().equals(xmppMsg.getSysType())){
				Intent intent = new Intent();
				intent.setAction("cn.com.belterix.Settings.USER_REMOVED");
				intent.putExtra("msg", xmppMsg.getMessage());
				intent.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(intent);
			}else if(!isOffline&&SysType.CHANGE_PASSWORD.getSysTypeValue().equals(xmppMsg.getSysType())){
				Intent intent = new Intent();
				intent.setAction("action.main.logout");
				intent.putExtra("msg", xmppMsg.getMessage());
				intent.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(intent);
			}
		}
		return false;
	}

}
