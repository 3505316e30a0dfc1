/*
 * Implements the manager for XmppMsg. Sends are forwarded as intents to ChatService, and queue and
 * list access is delegated to a private MessageProviderImpl. Observer registration and
 * notification are synchronized on this instance, so they never interleave.
 */
package cn.com.belterix.clover.chat;

import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.service.ChatService;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class MessageManagerImpl implements MessageManager<XmppMsg>{
	
	private Context cxt;
	
	private MessageProvider<XmppMsg> provider;
	
	private List<MessageObserver<XmppMsg>> observers;
	
	public MessageManagerImpl(Context cxt){
		this.provider = new MessageProviderImpl();
		this.observers = new ArrayList<MessageObserver<XmppMsg>>();
		this.cxt = cxt;
	}

	@Override
	public void sendMessage(XmppMsg xb) {
		// A null message is dropped without starting the service. The list variant below has no
		// such check and passes the list as it is.
		if(xb != null){
			Intent intent = new Intent(cxt, ChatService.class);
			intent.setAction("add_message");
			intent.putExtra("message_item", xb);
			cxt.startService(intent);
		}
		
	}

	@Override
	public void sendMessages(ArrayList<XmppMsg> xbs) {
		Intent intent = new Intent(cxt, ChatService.class);
		intent.setAction("add_messages");
		intent.putExtra("message_items", xbs);
		cxt.startService(intent);
	}

	@Override
	public boolean receiveMesage() {
		return false;
	}

	@Override
	public BlockingQueue< XmppMsg> getSendMsgQueue() {
		return provider.getSendMsgQueue();
	}

	@Override
	public List<XmppMsg> getCompletedSendMsgs() {
		return provider.getCompletedSendMsgs();
	}

	@Override
	public synchronized void  registerMessageObserver(
			MessageObserver<XmppMsg> observer) {
		// Registering replaces every earlier observer, so at most one observer is ever notified.
		observers.clear();
		observers.add(observer);
	}

	@Override
	public synchronized void deregisterMessageObserver(
			MessageObserver<XmppMsg> observer) {
		if(observers.contains(observer)){
			observers.remove(observer);
		}
	}

	@Override
	public synchronized void notifyObservers(OperatingStatus status, XmppMsg t,
			Object... args) {
		// Runs on the caller's thread, for example SendMessageTask's worker, so observer callbacks
		// run on that thread as well.
		for(MessageObserver<XmppMsg> msgOb : observers){
			msgOb.msgSendCommplted(status, t,args);
		}
		
	}

	@Override
	public MessageProvider<XmppMsg> getMessageProvider() {
		return provider;
	}

	@Override
	public List<XmppMsg> getSendMsgList() {
		return provider.getSendMsgList();
	}

}
