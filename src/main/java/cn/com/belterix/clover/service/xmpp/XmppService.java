/*
 * Base Android service that keeps the XMPP login alive: on start and on each connectivity change
 * it checks for a stored host with an id and, if XmppConnectTool reports no login, queues a new
 * LoginTask on a single-thread TaskTrack. On a network change while already logged in it publishes
 * SUCCESS through LoginObservable, and it publishes FAIL when no active network is connected or
 * connecting. Subclasses supply the database engine.
 */
package cn.com.belterix.clover.service.xmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.clover.service.xmpp.listener.ListenerManager;
import cn.com.belterix.clover.utils.NativeUtils;

import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

abstract public class XmppService extends Service{

	public static final String INVALID_CREDENTIALS_ERROR_CODE = "401";
    protected XMPPConnection connection;
	protected LoginTask loginTask;
	protected TaskTrack loginTrack;
	protected ListenerManager xmppListenerManager;
	private WifiBroadcastReceiver wifiBroadcastReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// The track is created before the receiver is registered, because the receiver's callback
		// queues logins on it.
		loginTrack = new TaskTrack();
		wifiBroadcastReceiver = new WifiBroadcastReceiver();
		registerReceiver(wifiBroadcastReceiver,new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ContactItem host = NativeUtils.getInstance(XmppService.this).getHost();
		if(host==null||StringUtils.isBlank(host.getId())){
			LogUtils.e("[host:为空]XmppService不做任何处理");
			return super.onStartCommand(intent, flags, startId);
		}else{
			// Logins queued here and by the receiver run one at a time in arrival order; loginTask
			// always refers to the most recently queued one.
			if (!XmppConnectTool.getInstance(this).isXmppLogin()) {
				loginTask = new LoginTask(this);
				loginTrack.addTask(loginTask);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wifiBroadcastReceiver != null) {
			unregisterReceiver(wifiBroadcastReceiver);
		}
	}

	/**
	 * If XmppConnectTool throws, the exception is only printed and the previously cached
	 * connection, possibly null, is returned.
	 */
	public synchronized XMPPConnection getConnection() {
		try {
			connection = XmppConnectTool.getInstance(this).getConnection();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return connection;
	}

	public TaskTrack getLoginTrack() {
		return loginTrack;
	}

	/**
	 * 创建监听器
	 * @return Listener
	 */
	public ListenerManager getListenerManager() {
		// Fetched lazily from the ListenerManager singleton and cached in the field.
		if(xmppListenerManager == null){
			xmppListenerManager = ListenerManager.getInstance();
		}
		return xmppListenerManager;
	}

	public LoginTask getLoginTask() {
		return loginTask;
	}

	class WifiBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// A blank host only logs and publishes no status; only the no-network branch below
			// reports FAIL.
			if (networkInfo != null&&networkInfo.isConnectedOrConnecting()) {
				ContactItem host = NativeUtils.getInstance(XmppService.this).getHost();
				if (host==null||StringUtils.isBlank(host.getId())) {
					LogUtils.e("[host:为空]XmppService不做任何处理");
				} else {
					if (!XmppConnectTool.getInstance(context).isXmppLogin()) {
						LogUtils.e("WifiBroadcastReceiver:开始重连");
						loginTask = new LoginTask(XmppService.this);
						loginTrack.addTask(loginTask);
					}else {
						LoginObservable.getInstance().
							updateLoginStatus(LoginObservable.LoginStatus.SUCCESS);
					}
				}
			}else {
				LoginObservable.getInstance().
					updateLoginStatus(LoginObservable.LoginStatus.FAIL);
			}
		}
	}

	abstract public XmppDbEngine getDbEngine();
	
}
