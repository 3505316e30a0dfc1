/*
 * Supplies the send queue, the pending list and the completed list shared by the manager and its
 * tasks.
 */
package cn.com.belterix.clover.chat;

import java.util.List;
import java.util.concurrent.BlockingQueue;

public interface MessageProvider<T> {
	
	BlockingQueue<T> getSendMsgQueue();
	
	List<T> getCompletedSendMsgs();
	
	List<T> getSendMsgList();

}
