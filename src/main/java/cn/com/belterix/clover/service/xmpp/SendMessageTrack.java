/*
 * Sends chat messages off the caller's thread and resends them while the local database still
 * shows send status 1, up to an attempt limit. Callers take the shared instance from getInstance
 * and call sendMessage, or sendHasnoNetMessage for a shorter budget; each call queues a SendTask
 * on a five-thread pool. Failures write status 1 and broadcast the fail action with the message
 * id.
 */
package cn.com.belterix.clover.service.xmpp;

import android.content.Context;
import android.content.Intent;

import cn.com.belterix.chat.db.XmppDbTool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * 用来发送消息
 *
 */
public class SendMessageTrack {

	private XmppDbTool xDB;
    private Context context;
    private ExecutorService executorService;
	private final int MAX_SEND_TIMES=4;
	private final int MIN_SEND_TIMES=1;
	private final long MAX_SLEEP_TIMES=1000*20;
	private final long MIN_SLEEP_TIMES=1000*10;
	private final int nThreads = 5;
	private static SendMessageTrack chatTrack;
	
	private SendMessageTrack(Context context) {
		this.context = context;
		xDB = XmppDbTool.getInstance(context);
		executorService = Executors.newFixedThreadPool(nThreads);
	}
	
	/**
	 * The context from the first call is kept for the life of the instance; contexts passed by
	 * later calls are ignored.
	 */
	public static SendMessageTrack getInstance(Context cxt) {
		synchronized (SendMessageTrack.class) {
			if (chatTrack == null) {
				chatTrack = new SendMessageTrack(cxt);
			}
		}
		return chatTrack;
	}

    private void sendMessage(Chat ct, String text, String uuid,
                             int messageType, long maxSendTimes, long sleepTime) throws XMPPException{
    	SendTask task = null;
    	task = new SendTask(ct, uuid,
    			text, messageType,
    			maxSendTimes, sleepTime);  
    	// Returns before any send happens; at most five tasks run at once and the rest wait in the
    	// pool queue.
    	getExecutorService().execute(task);
	}

    public void sendMessage(Chat ct, String text, String uuid, int messageType) throws XMPPException {
    	sendMessage(ct, text, uuid, messageType, MAX_SEND_TIMES , MAX_SLEEP_TIMES);
	}

    public void sendHasnoNetMessage(Chat ct, String text, String uuid, int messageType) throws XMPPException {
		sendMessage(ct, text, uuid, messageType, MIN_SEND_TIMES , MIN_SLEEP_TIMES);
	}

	private void sendFail(String Id) {
		xDB.updateSendMessageStatus(Id, null, 1);
		sendMessageSuccessBroadcast(Id, "cn.com.belterix.clover.xm.send.fail");
	}
	
	private void sendMessageSuccessBroadcast(String uuid, String action) {  
		Intent intent = new Intent( action );
		intent.putExtra("uuid", uuid);
		context.sendBroadcast(intent);
    }

	/**
	 * A null chat sends nothing. The id travels as a property; type 1 is kept as the type property
	 * and any other value is sent as 0.
	 */
	private void trySend(Chat chat, String text, String id, int type)
			throws XMPPException, IllegalStateException, NullPointerException {
		if (chat != null) {
			Message msg = new Message();
			msg.setBody(text);
			msg.setProperty("id", id);
			if (1 == type) {
				msg.setProperty("type", type);
			} else {
				msg.setProperty("type", 0);
			}
		    chat.sendMessage(msg);
		}
	}

	public ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(nThreads);
		}
		return executorService;
	}

    private class SendTask implements Runnable{
		private String Id;
		private Chat chat;
		private String message; 
		private int type; 
		private long maxSendTimes;
		private long sleepTimes;

		public SendTask(Chat chat, String Id, 
				String message, int type, long maxSendTimes, long sleepTimes) {
			this.Id = Id;
			this.chat = chat;
			this.message = message;
			this.type = type;
			this.maxSendTimes = maxSendTimes;
			this.sleepTimes = sleepTimes;
		}
		
		@Override
		public void run() {
			try {
				
				int sendtimes = 0;
				trySend(chat, message, Id, type);
				// Normal budget (4, 20 s): send, wait, status 1 counts 1 and resends, counts 2 and
				// 3 resend, count 4 fails, so about 80 s with three resends. Short budget (1, 10
				// s): the first status 1 fails with no resend. Any other status ends the task
				// without writing anything.
				while(true){
					Thread.sleep(sleepTimes);
					int key = xDB.selectMessageSendStatus(Id);
					if( 1 == key){
						sendtimes++;
						if(maxSendTimes == sendtimes){
							sendFail(Id);
							return;
						}else{
							// A null chat or a lost login ends retrying with failure instead of
							// resending.
							if (null == chat || !XmppConnectTool.getInstance(context).isXmppLogin()) {
								sendFail(Id);
								return;
							}else{
								try {
									// Resends the text stored in the database, not the original
									// argument; a null lookup throws NullPointerException, which
									// the outer catch turns into sendFail.
									trySend(chat, 
											xDB.selectOneMessage(Id).getMessage(), 
											Id, type);
								} catch (XMPPException e) {
									e.printStackTrace();
									sendFail(Id);
									return;
								}
							}
						}
					}else {
						if( 1 == key ){
							sendFail(Id);
						}
						return;
					}
				}  
			} catch (InterruptedException e) {
				e.printStackTrace();
				sendFail(Id);
			} catch (XMPPException | IllegalStateException | NullPointerException e) {
				sendFail(Id);
			}
		}
    }
}
