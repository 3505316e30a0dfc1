package cn.com.belterix.clover.service;

import android.app.IntentService;
import android.content.Intent;

import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.utils.NetWorkUtils;

import com.google.gson.JsonObject;
import cn.com.belterix.util.StringUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Sends read receipts for message uuids to user fid, then marks them in the local DB.
 */
public class SendReceiptService extends IntentService{
	static final int TYPE_SEND = 0;
	static final int TYPE_RESEND = 1;
	static final int MAX_RETRY_COUNT = 3;
	static final int SLEEP_TIME = 2000;
	/**
	 * Kept across intents. IntentService usually handles them on a single worker thread, so a
	 * chat is reused for later intents with the same fid.
	 */
	private Chat newChat;
	
	public SendReceiptService(){
		super("send receipt ");
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		String uuids = intent.getStringExtra("message");
		String fid = intent.getStringExtra("fid");
		// Without network the receipt is dropped and never retried.
		if(!NetWorkUtils.hasNet(SendReceiptService.this))return;
		if(!XmppConnectTool.getInstance(this).isXmppLogin()){
			// Starts a login but does not wait; if the chat manager is still null, newChat stays
			// null.
			startService(new Intent(this, XmppChatService.class));
		}
		if(getChat(fid) == null)return;
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("msg",uuids);
		jsonObject.addProperty("sys",Integer.valueOf(2));		
		// Up to 3 tries with a 2 s sleep after each failure, so at most about 6 s per intent; only
		// the first try is typed TYPE_SEND.
		for(int i=0; i<MAX_RETRY_COUNT; i++) {
			int type = (i > 0 ? TYPE_RESEND : TYPE_SEND);
			try {
				sendMessage(jsonObject.toString(),type);
				// Reached only with a chat, since a null chat returns before the loop. uuids is a
				// comma-separated list.
				XmppDbTool.getInstance(SendReceiptService.this).updateReceiptStatus(uuids.split(","));
				return;
			} catch (XMPPException e) {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e2) {
					// An interrupt abandons the remaining tries.
					return;
				}
				continue;
			}
		}
	
	}
	
	private void sendMessage(String message, int type) throws XMPPException {
		// With no chat, nothing is sent and no exception is raised.
		if ( newChat == null) {
			return;
		}else {
			Message packet = new Message();
			packet.setBody(message);
			String id =  StringUtils.getUUID();
			packet.setProperty("id", id);
			packet.setProperty("type", type);
			newChat.sendMessage(packet);
		}
	}
	
	private Chat getChat(String fid) {
	    // A chat kept from an earlier intent is reused only for the same fid.
	    if (newChat == null || !newChat.getParticipant().equals(fid)) {
	        newChat = null;
	        ChatManager chatManager = XmppConnectTool.getInstance(this).getChatManager();
	        if (chatManager != null) {
	            newChat = chatManager.createChat(fid, null);
	        }
	    }
	    return newChat;
	}
	
}
