/*
 * Moves pending messages from the manager's send list into its blocking send queue on a separate
 * thread. Producers append through the synchronized add methods, which wake the loop. The loop
 * waits while the list is empty, copies each item into the queue in order, clears the list, and
 * stops when interrupted.
 */
package cn.com.belterix.clover.chat;

import cn.com.belterix.clover.service.xmpp.XmppMsg;

import cn.com.belterix.util.LogUtils;

import java.util.List;

/**
 * Description:将待发送的消息写入到发送队列中
 */
public class PutMessageTask implements Runnable{
	
	private final static String TAG = "PutMessageTask";
	private List<XmppMsg> sendList;
	private MessageManager<XmppMsg> manager;
	
	public PutMessageTask(MessageManager<XmppMsg> manager){
		this.manager = manager;
		sendList = manager.getSendMsgList();
	}

	public synchronized void addMessageItem(XmppMsg xb){
		sendList.add(xb);
		notifyAll();
	}
	
	public synchronized void addMessageItems(List<XmppMsg> xbs){
		sendList.addAll(xbs);
		notifyAll();
	}
	
	@Override
	public void run() {
		try {
			while(!Thread.interrupted()){
				synchronized (this) {
					if(sendList.size() == 0){
						// wait releases this monitor so the add methods can append; an interrupt
						// during the wait ends run through the catch.
						wait();
					}
					for(XmppMsg xb : sendList){
						manager.getSendMsgQueue().put(xb);
					}
					sendList.clear();
				}
			}
		} catch (InterruptedException e) {
			LogUtils.d("PutMessageTask is interrupted");
		}
		
	}

}
