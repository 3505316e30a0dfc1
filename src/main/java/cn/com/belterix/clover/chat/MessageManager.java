/*
 * Defines the manager used by the chat tasks. It queues outgoing messages, exposes the provider's
 * send queue and lists, and relays send progress to registered observers through notifyObservers.
 */
package cn.com.belterix.clover.chat;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public interface MessageManager<T> {
	
	void sendMessage(T t);
	
	void sendMessages(ArrayList<T> t);
	
	boolean receiveMesage();
	
	BlockingQueue<T> getSendMsgQueue();
	
	MessageProvider getMessageProvider();
	
	List<T> getSendMsgList();
	
	List<T> getCompletedSendMsgs();
	
	void registerMessageObserver(MessageObserver<T> observer);
	
	void deregisterMessageObserver(MessageObserver<T> observer);
	
	void notifyObservers(OperatingStatus status,T t,Object... args);
}
