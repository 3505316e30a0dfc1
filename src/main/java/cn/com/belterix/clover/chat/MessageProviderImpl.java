/*
 * Holds the collections for one manager: an unbounded queue that SendMessageTask drains, and two
 * ArrayLists. Each getter returns the live object, so every caller works on the same instances.
 */
package cn.com.belterix.clover.chat;

import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageProviderImpl implements MessageProvider<XmppMsg> {

	private BlockingQueue<XmppMsg> mQueue;

	private List<XmppMsg> completeList;
	
	private List<XmppMsg> sendList;

	public MessageProviderImpl() {
		// Unbounded, so put never blocks; PutMessageTask relies on this while it holds its own
		// lock.
		mQueue = new LinkedBlockingQueue<XmppMsg>();
		completeList = new ArrayList<XmppMsg>();
		sendList = new ArrayList<XmppMsg>();
	}

	@Override
	public BlockingQueue<XmppMsg> getSendMsgQueue() {
		return mQueue;
	}

	@Override
	public List<XmppMsg> getCompletedSendMsgs() {
		return completeList;
	}
	
	@Override
	public List<XmppMsg> getSendMsgList(){
		return sendList;
	}
}
