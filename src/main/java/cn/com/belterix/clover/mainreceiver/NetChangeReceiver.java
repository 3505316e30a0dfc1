package cn.com.belterix.clover.mainreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

public class NetChangeReceiver extends BroadcastReceiver{
	/**
	 * This flag is per receiver instance. The first connected broadcast that has a host (the
	 * current state, which DaemonService's receiver gets at once when it registers) only clears
	 * it and does not start XmppChatService. Later broadcasts start the service.
	 */
	private boolean isFrist = true;
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

        if(netInfo!=null && netInfo.isConnectedOrConnecting()){
            NativeUtils nu = NativeUtils.getInstance(context);
            ContactItem item = nu.getHost();
            // Reconnect only when a stored host with a non-empty id exists.
            if(item != null && !StringUtils.isEmpty(item.getId())){
            	LogUtils.e("Xmpp WifiBroadcastReceiver:开始重连");
            	if(!isFrist){
            		Intent intent2 = new Intent(context,XmppChatService.class);
                	context.startService(intent2);
            	}
            	isFrist = false;
            } else {
            	LogUtils.e("XmppService不做任何处理[host:为空]");
            }
        } else {
        	LogUtils.e("Xmpp 没有网络");
        	// Losing connectivity marks the login as failed so that LoginObservable listeners see
        	// the session as down.
        	LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.FAIL);
        }
    }
}
