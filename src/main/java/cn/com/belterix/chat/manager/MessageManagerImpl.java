/*
 * Passes messages to ChatService as Intents and keeps the observer list. The queue and list
 * getters delegate to one MessageProviderImpl created with the manager, so every caller sees the
 * same collections.
 */
package cn.com.belterix.chat.manager;

import android.content.Context;
import android.content.Intent;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.service.ChatService;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class MessageManagerImpl implements MessageManager<XmppMsg> {

    private Context cxt;
    private MessageProvider<XmppMsg> provider = new MessageProviderImpl();
    private List<MessageObserver<XmppMsg>> observers = new ArrayList<>();
    public MessageManagerImpl(Context cxt) {
        this.cxt = cxt;
    }

    @Override
    public void sendMessage(XmppMsg message) {
        // A null message is dropped without starting the service.
        if (message != null) {
            Intent service = new Intent(cxt, ChatService.class);
            service.setAction(ChatService.ACTION_ADD_MESSAGE);
            service.putExtra(ChatService.EXTRA_MESSAGE_ITEM, message);
            cxt.startService(service);
        }
    }

    @Override
    public void sendMessages(ArrayList<XmppMsg> messageItems) {
        Intent service = new Intent(cxt, ChatService.class);
        service.setAction(ChatService.ACTION_ADD_MESSAGES);
        // The list goes in as a serializable extra; ChatService reads it back through getExtras
        // under EXTRA_MESSAGE_ITEMS.
        service.putExtra(ChatService.EXTRA_MESSAGE_ITEMS,messageItems);
        cxt.startService(service);
    }

    @Override
    public boolean receiveMesage() {
        // Always returns false; nothing is received through this manager.
        return false;
    }

    @Override
    public BlockingQueue<XmppMsg> getSendMsgQueue() {
        return provider.getSendMsgQueue();
    }

    @Override
    public List<XmppMsg> getCompletedSendMsgs() {
        return provider.getCompletedSendMsgs();
    }

    @Override
    public synchronized void registerMessageObserver(MessageObserver<XmppMsg> observer) {
        // The list is cleared first, so at most one observer is held at a time and each
        // registration replaces the previous one.
        observers.clear();
        observers.add(observer);
    }

    @Override
    public synchronized void deregisterMessageObserver(MessageObserver<XmppMsg> observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    @Override
    public synchronized void notifyObservers(OperatingStatus status, XmppMsg message, Object... extendObject) {
        // Callbacks run on the calling thread while the manager's lock is held. An observer must
        // not register or deregister from inside the callback, because the list is being iterated
        // and changing it throws ConcurrentModificationException.
        for (MessageObserver<XmppMsg> observer : observers) {
            observer.msgSendStatusChanged(status, message, extendObject);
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
