package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.mainreceiver.NetChangeReceiver;
import cn.com.belterix.clover.service.xmpp.LoginObservable;

/**
 * Keeps the chat of a signed-in user alive. Main starts it, and AwakeReceiver on the broadcasts it
 * gets; each start has XmppChatService sign in to the chat server when it is not signed in (the
 * service checks the network and the connection itself). Nothing is started for a user who is not
 * signed in, or after the chat was closed on purpose (sign-out). Sticky, so the system starts it
 * again after it was stopped for memory. It owns NetChangeReceiver for as long as it lives: the
 * network's return signs the chat in again.
 */
public class DaemonService extends Service {
    private NetChangeReceiver netChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered at run time, it gets the current state at once (which it skips), then each change.
        netChangeReceiver = new NetChangeReceiver();
        registerReceiver(netChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppContext app = AppContext.getInstance();
        if (app != null && app.isLogin()
                && LoginObservable.getInstance().getCurStatus() != LoginObservable.LoginStatus.CANCELD
                && LoginObservable.getInstance().getCurStatus() != LoginObservable.LoginStatus.LOGINING) {
            startService(new Intent(this, XmppChatService.class));
        }
        return START_STICKY;
    }
}
