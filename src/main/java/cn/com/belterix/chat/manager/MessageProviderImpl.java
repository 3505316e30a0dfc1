/*
 * Holds one send queue and two lists, created once per instance and returned directly, so all
 * callers share and change the same objects.
 */
package cn.com.belterix.chat.manager;

import cn.com.belterix.chat.bean.XmppMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageProviderImpl implements MessageProvider<XmppMsg> {
    /**
     * LinkedBlockingQueue is unbounded and thread-safe. The two ArrayLists are not synchronized,
     * so threads sharing them must lock around their use.
     */
    private BlockingQueue<XmppMsg> mQueue = new LinkedBlockingQueue<XmppMsg>();
    private List<XmppMsg> completeList = new ArrayList<>();
    private List<XmppMsg> sendList = new ArrayList<>();
    @Override
    public BlockingQueue<XmppMsg> getSendMsgQueue() {
        return mQueue;
    }

    @Override
    public List<XmppMsg> getCompletedSendMsgs() {
        return completeList;
    }

    @Override
    public List<XmppMsg> getSendMsgList() {
        return sendList;
    }
}
