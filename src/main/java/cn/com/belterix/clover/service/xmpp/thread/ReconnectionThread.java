/*
 * Not a thread: it posts a delayed task on a main-looper Handler, and that task restarts
 * XmppChatService unless the login status is CANCELD. The delay grows with the waiting count the
 * caller sets, and each start call posts one more task.
 */
package cn.com.belterix.clover.service.xmpp.thread;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.LoginObservable.LoginStatus;
import cn.com.belterix.util.LogUtils;

public class ReconnectionThread  {
	private static ReconnectionThread reconnectionThread;
	private Handler handler;
	private Runnable reconnectTask = new Runnable() {

		@Override
		public void run() {
			if(LoginObservable.getInstance().getCurStatus()==LoginStatus.CANCELD){
				// Removing the task also cancels any other pending posts of it.
				handler.removeCallbacks(this);
			}else{
				LogUtils.e("xmpp reconnect");
				AppContext.getInstance().startService(new Intent(AppContext.getInstance(),XmppChatService.class));
			}
		}
	};
	private int waiting = 0;
	public void setWaiting(int waiting){
		this.waiting = waiting;
	}
	public static ReconnectionThread getInstance(){
		if(reconnectionThread==null)
			reconnectionThread = new ReconnectionThread();
		return reconnectionThread;
	}
	private ReconnectionThread(){
		handler = new Handler(Looper.getMainLooper());
	}
	public void start() {
		handler.postDelayed(reconnectTask, 1000 * waiting());
	}

	private int waiting() {
		// Maps the count to seconds: above 20 gives 30, 14 to 20 gives 20, 8 to 13 gives 10, and
		// anything else gives 5; for example, a count of 9 gives a 10000 ms delay.
		return waiting > 20 ? 30 : (waiting > 13 ? 20
				: (waiting > 7 ? 10 : 5));
	}

}
