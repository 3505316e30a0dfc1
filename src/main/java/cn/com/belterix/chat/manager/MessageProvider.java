/*
 * Source of the shared pending-message queue and of the completed and sending message lists.
 */
package cn.com.belterix.chat.manager;

import java.util.List;
import java.util.concurrent.BlockingQueue;

public interface MessageProvider<T> {
    BlockingQueue<T> getSendMsgQueue();

    List<T> getCompletedSendMsgs();

    List<T> getSendMsgList();
}
