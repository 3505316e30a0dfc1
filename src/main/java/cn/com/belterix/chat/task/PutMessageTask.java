/*
 * Moves messages from the manager's pending send list into its blocking send queue on a consumer
 * thread. Producers append under this object's lock and wake the thread. run waits while the list
 * is empty, then puts every item in order and clears the list, and it repeats until interrupted.
 */
package cn.com.belterix.chat.task;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.manager.MessageManager;
import cn.com.belterix.util.LogUtils;

import java.util.List;

public class PutMessageTask implements Runnable {
    private static final String TAG = "PutMessageTask";
    private MessageManager<XmppMsg> manager;
    private List<XmppMsg> sendList;
    
    
    public PutMessageTask(MessageManager<XmppMsg> manager) {
        this.manager = manager;
        sendList = manager.getSendMsgList();
    }
    
    public synchronized void addMessageItem(XmppMsg item) {
        sendList.add(item);
        notifyAll();
    }
    
    public synchronized void addMessageItems(List<XmppMsg> items) {
        sendList.addAll(items);
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while(!Thread.interrupted()) {
                synchronized(this) {
                    if(sendList.size() == 0) {
                        wait();
                    }
                    for(XmppMsg item : sendList) {
                        // put blocks while the queue is full, and the lock stays held meanwhile,
                        // so producers wait too.
                        manager.getSendMsgQueue().put(item);
                    }
                    sendList.clear();
                }
            }
        } catch (InterruptedException e) {
            LogUtils.d("PutMessageTask is interrupted");
        }
    }

}
