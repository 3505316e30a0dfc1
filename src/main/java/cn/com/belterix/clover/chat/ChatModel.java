/*
 * Sends chat messages over XMPP on a shared thread pool and keeps checking whether each one was
 * confirmed. sendMessage builds the body, starts the chat service to log in if the user is not
 * logged in and a network is present, and queues a SendTask. The task sends once, then sleeps and
 * polls the database send status by uuid. It resends the stored body until a status appears, the
 * retry limit is reached or the login is gone. Each failure updates the record and broadcasts
 * SEND_MESSAGE_FAIL with a "uuid" extra, and the cached newChat is shared by the caller and all
 * tasks.
 */
package cn.com.belterix.clover.chat;

import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.FixedThreadPool;
import cn.com.belterix.clover.utils.NetWorkUtils;

import cn.com.belterix.util.LogUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class ChatModel {
	public static final int RECEIVE_TYPE = 0;// 接收
	public static final int SEND_TYPE = 1;// 发送
	public static final int SYSTEM_TYPE = 2;;//系统类型
	public static final int CUS_SYSTEM_TYPE = 3;//自定义系统类型
	public static final int TYPE_TEXT = 0 ;
	public static final int REC_FILE_TYPE = 4;//接收文件
	public static final int SEN_FILE_TYPE = 5;//发送文件
	public static final String SEND_MESSAGE_SUCCESS = "cn.com.belterix.clover.xm.send.success";// 发送消息成功
	public static final String SEND_MESSAGE_FAIL = "cn.com.belterix.clover.xm.send.fail";// 发送消息失败
	public static final String MESSAGE_NOTIFIY = "cn.com.belterix.clover.xm.newMessage";// 新消息
	 public static final int INVALID_SYS = -1;
	 public static final int TYPE_RICH_TEXT = 0;
	 public static final int TYPE_PICTURE = 1;
	 public static final int TYPE_VOICE = 2;
	 public static final int TYPE_FILE = 3;
	 public static final int TYPE_FRIEND_NEWS = 8;
	private Chat newChat;
	private XmppDbTool dbProxy;
	private XmppConnectTool connectProxy;
	private Context mContext;
	private ServiceBuilder builder;

	
	/**
	 * Retry count and poll interval in ms, chosen by whether a network is present when sendMessage
	 * runs. With a network there are 4 polls of 20 s, so after 3 resends the message fails about
	 * 80 s after the first send. Without one there is a single 10 s poll and then failure, with no
	 * resend.
	 */
	private final int MAX_SEND_TIMES = 4;
	private final int MIN_SEND_TIMES = 1;
	private final long MAX_SLEEP_TIMES = 20000;
	private final long MIN_SLEEP_TIMES = 10000;
	
	public ChatModel(Context context) {
		this.mContext = context;
		dbProxy = XmppDbTool.getInstance(context);
		connectProxy = XmppConnectTool.getInstance(context);
		builder = new ServiceBuilder();
	}

	/**
	 * Only one Chat is cached per model: a call with another fid replaces it, and newChat is also
	 * reset to null after a send error. Returns null when no ChatManager is
	 * available.
	 */
	private Chat getChat(String fid) {
		if (newChat == null || !fid.equals(newChat.getParticipant())) {
			ChatManager chatmanager = XmppConnectTool.getInstance(mContext)
					.getChatManager();
			if (chatmanager != null)
				newChat = chatmanager.createChat(fid, null);
		}
		return newChat;
	}

	public void sendMessage(XmppMsg xMsg, String fid, int sendType) {
		LogUtils.e("sendMessage...");
		// Only non-rich-text messages go through updateMediaMessage before being sent.
		if(xMsg.getType() != TYPE_RICH_TEXT){
			dbProxy.updateMediaMessage(xMsg);
		}
		// Login is only started here; the task below is created at once and does not wait for it.
		if(!connectProxy.isXmppLogin()){//如果未登陆服务启动Service进行登录
			if(NetWorkUtils.hasNet(mContext)){//有网络时启动服务进行登陆
				mContext.startService(new Intent(mContext,XmppChatService.class));
			}
		}
		String msg = builder.buildMessage(xMsg);
		SendTask sendTask;
		if(NetWorkUtils.hasNet(mContext)){//有网络 设置最大重发次数为4次，休眠时间为20秒
			// getChat can return null here; trySend then does nothing, and the task fails at its
			// first poll unless a status has already been stored.
			sendTask = new SendTask(getChat(fid),xMsg.getUuid(), msg, sendType, MAX_SEND_TIMES, MAX_SLEEP_TIMES);
		}else{//没有网络，最大重发次数为1次，休眠时间为10秒
			sendTask = new SendTask(getChat(fid),xMsg.getUuid(), msg, sendType, MIN_SEND_TIMES, MIN_SLEEP_TIMES);
		}
		FixedThreadPool.getExecutorTask().execute(sendTask);
	}

	/**
	 * Marks the record through updateSendMessageStatus, then broadcasts the failure so listeners
	 * can match it by uuid.
	 */
	private void sendFail(String Id) {
		dbProxy.updateSendMessageStatus(Id, null, SEND_TYPE);
		sendMessageSuccessBroadcast(Id, SEND_MESSAGE_FAIL);
	}

	/**
	 * Sends whatever action it is given; in this class it is only called with SEND_MESSAGE_FAIL.
	 */
	private void sendMessageSuccessBroadcast(String id, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("uuid", id);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * A null chat makes this a silent no-op. The "type" property is 1 for SEND_TYPE and 0 for
	 * every other type.
	 */
	private void trySend(Chat chat, String message,String Id,int type) throws XMPPException,IllegalStateException,NullPointerException {
		if (chat != null) {
			Message packet = new Message();
			packet.setBody(message);
			packet.setProperty("id", Id);
			if(SEND_TYPE == type){
				packet.setProperty("type", type);
			}else{
				packet.setProperty("type", 0);
			}
			chat.sendMessage(packet);
		}
	}

	/**
	 * 发送消息，之后按休眠时间检查发送状态，未确认时重发，直到达到最大重发次数
	 * 
	 */
	private class SendTask implements Runnable {
		private Chat chat;
		private int type; 
		private long maxSendTimes;
		private long sleepTimes;
		private String message;
		private String Id;
		public SendTask(Chat chat,String Id, String message, int type, long max, long sleep) {
			this.Id = Id;
			this.chat = chat;
			this.message = message;
			this.type = type;
			this.maxSendTimes = max;
			this.sleepTimes = sleep;
		}

		public void run() {
			try {
				int sendtimes = 0;
				trySend(chat, message,Id,type);//初次发送
				while (true) {
					Thread.sleep(sleepTimes);
					// INVALID_SYS (-1) means no status has been stored yet, so the loop continues.
					// A status of 1 ends the loop through sendFail; any other status ends it
					// quietly.
					int key = dbProxy.selectMessageSendStatus(Id);
					if (INVALID_SYS != key) {
						if(1 == key){
							sendFail(Id);
						}
						break;
					}
					sendtimes++;//重发次数
					// sendtimes is counted before the limit check, so with max 4 the fourth
					// unconfirmed poll fails the message instead of resending a fourth time.
					if (maxSendTimes == sendtimes) {
						sendFail(Id);
						break;
					}
					// Checked before every resend, so a lost login fails the message at once
					// instead of spending the remaining retries.
					if(chat == null || !XmppConnectTool.getInstance(mContext).isXmppLogin()){//chat为null或未登录时，发送失败
						sendFail(Id);
						break;
					}
					try {
						// Resends take the body from the database rather than the original built
						// string, and keep the message's type.
						trySend(chat, dbProxy.selectOneMessage(Id).getMessage(),Id,type);
					} catch (XMPPException e) {
						e.printStackTrace();
						sendFail(Id);
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				 sendFail(Id);
			} catch (XMPPException
					 | IllegalStateException e) {//发送出错时重置chat，下次重新创建
				// Reached by an XMPPException from the first send, or by an IllegalStateException
				// from any send. An XMPPException during a resend is caught inside the loop and
				// leaves newChat as it is.
				newChat = null;
				 sendFail(Id);
			}catch(NullPointerException e){
				// Also reached when selectOneMessage yields null during a resend; the message
				// fails but the cached chat is kept.
				sendFail(Id);
			}
		}

	}

}
