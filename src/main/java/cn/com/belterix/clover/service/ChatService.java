/*
 * Runs chat message work in the background. onCreate starts a cached thread pool running a
 * SendMessageTask and a PutMessageTask that share the MessageManager from AppContext. Start
 * intents with the add_message or add_messages action pass XmppMsg objects to the running put
 * task. onDestroy interrupts both tasks through shutdownNow. Binding is not supported.
 */
package cn.com.belterix.clover.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.chat.MessageManager;
import cn.com.belterix.clover.chat.PutMessageTask;
import cn.com.belterix.clover.chat.SendMessageTask;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import cn.com.belterix.util.LogUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class ChatService extends Service {

	public static final String TAG = "ChatMessageService";
	public static final String EXTRA_MESSAGE_ITEM = "message_item";
	public static final String EXTRA_MESSAGE_ITEMS = "message_items";

	public static final String ACTION_ADD_MESSAGE = "add_message";
	public static final String ACTION_ADD_MESSAGES = "add_messages";

	/**
	 * Holds the two long-running tasks; it is created in onCreate and shut down in onDestroy.
	 */
	private ExecutorService exec;

	/**
	 * Kept so that onStartCommand can queue messages into the task already running.
	 */
	private PutMessageTask putTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MessageManager<XmppMsg> manager = AppContext.getInstance()
				.getMessageManager();

		exec = Executors.newCachedThreadPool();
		exec.execute(new SendMessageTask(this, manager));

		putTask = new PutMessageTask(manager);
		exec.execute(putTask);
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// stopSelfResult stops the service only if startId is the most recent start request.
			stopSelfResult(startId);
			return START_STICKY;
		}

		String action = intent.getAction();
		if (ACTION_ADD_MESSAGE.equals(action)) {
			LogUtils.d("put task");
			XmppMsg item = (XmppMsg) intent
					.getSerializableExtra(EXTRA_MESSAGE_ITEM);
			putTask.addMessageItem(item);
		} else if (ACTION_ADD_MESSAGES.equals(action)) {
			// The list must be stored in the extras under EXTRA_MESSAGE_ITEMS. The cast is
			// unchecked, so its elements are not verified here.
			List<XmppMsg> items = (List<XmppMsg>) intent.getExtras().get(
					EXTRA_MESSAGE_ITEMS);
			putTask.addMessageItems(items);
		}
		// Intents with any other action are ignored.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts both tasks, so they stop only if they respond to interruption.
		exec.shutdownNow();
	}

}
