/*
 * Started service that feeds outgoing messages to background tasks. onCreate starts a cached
 * thread pool that runs a SendMessageTask and a PutMessageTask, and both receive the application's
 * MessageManager. onStartCommand passes the messages in ADD_MESSAGE and ADD_MESSAGES Intents to
 * the PutMessageTask. onDestroy interrupts both tasks through shutdownNow.
 */
package cn.com.belterix.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.manager.MessageManager;
import cn.com.belterix.chat.task.PutMessageTask;
import cn.com.belterix.chat.task.SendMessageTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.util.LogUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatService extends Service{

    private ExecutorService exec;
    /**
     * Kept because onStartCommand hands incoming messages to it. It is created in onCreate, which
     * Android runs before any onStartCommand.
     */
    private PutMessageTask putTask;
    public static final String TAG = "ChatMessageService";
    public static final String ACTION_ADD_MESSAGE = "add_message";
    public static final String ACTION_ADD_MESSAGES = "add_messages";

    public static final String EXTRA_MESSAGE_ITEM = "message_item";
    public static final String EXTRA_MESSAGE_ITEMS = "message_items";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        MessageManager<XmppMsg> ms = AppContext.getInstance().getMessageManager();

        //one thread for send message, and other threads for the events of file and so on.
        exec = Executors.newCachedThreadPool();
        exec.execute(new SendMessageTask(this, ms));
        putTask = new PutMessageTask(ms);
        exec.execute(putTask);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // stopSelfResult stops the service only if startId is the latest start request, so a
            // newer pending command keeps it alive.
            stopSelfResult(startId);
        } else {
            String action = intent.getAction();
            if (ACTION_ADD_MESSAGE.equals(action)) {
                LogUtils.d("put task");
                XmppMsg item = (XmppMsg) intent.getSerializableExtra(EXTRA_MESSAGE_ITEM);
                putTask.addMessageItem(item);
            } else if (ACTION_ADD_MESSAGES.equals(action)) {
                List<XmppMsg> items = (List<XmppMsg>) intent.getExtras().get(EXTRA_MESSAGE_ITEMS);
                putTask.addMessageItems(items);
            }
        }
        // If the process is killed, the system does not recreate the service, and Intents received
        // earlier are not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts both running tasks.
        exec.shutdownNow();
    }
}
