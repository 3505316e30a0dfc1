/*
 * Contract for queuing outgoing messages, exposing the pending and completed collections that a
 * MessageProvider holds, and reporting send status changes to MessageObserver instances.
 */
package cn.com.belterix.chat.manager;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public interface MessageManager<T> {

    void sendMessage(T message);
    void sendMessages(ArrayList<T> messageItems);
    boolean receiveMesage();

    BlockingQueue<T> getSendMsgQueue();

    List<T> getCompletedSendMsgs();

    void registerMessageObserver(MessageObserver<T> observer);
    void deregisterMessageObserver(MessageObserver<T> observer);
    void notifyObservers(OperatingStatus status, T message, Object... extendObject);
    MessageProvider getMessageProvider();

    List<T> getSendMsgList();
}
