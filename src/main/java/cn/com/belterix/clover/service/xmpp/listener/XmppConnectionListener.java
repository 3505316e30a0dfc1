/*
 * Turns Smack connection events into LoginObservable status updates: a clean close or a failed
 * reconnection sets FAIL, a pending reconnection sets LOGINING and a successful one sets SUCCESS.
 * A close on error changes no status. It logs the error type, and only for an XMPPException whose
 * text contains ":error (conflict)" does it clear the app's context data, broadcast the
 * account-conflict action and close the connection through XmppConnectTool.
 */
package cn.com.belterix.clover.service.xmpp.listener;

import android.content.Intent;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.LoginObservable.LoginStatus;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.util.LogUtils;

import java.net.SocketException;

import javax.net.ssl.SSLException;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;

public class XmppConnectionListener implements ConnectionListener {

	@Override
	public void connectionClosed() {
		LogUtils.e("xmpp connectionClosed");
		LoginObservable.getInstance().updateLoginStatus(LoginStatus.FAIL);
	}

	@Override
	public void connectionClosedOnError(Exception exception) {
		if(exception instanceof SSLException) {
			LogUtils.e("XMPP SSLException!!");
		}else if(exception instanceof XMPPException) {
			LogUtils.e("XMPPException!!!"+exception);
			if (null!=exception &&null!=exception.toString()&&exception.toString().contains(":error (conflict)")) { //账号在另一台设备登录
				AppContext.getInstance().clearAllContextData();
				AppContext.getInstance().clearAllContextDataWithoutUserID();
				Intent intent = new Intent("cn.com.belterix.ACTION_ACCOUNT_CONFLICT");
				// Limiting the broadcast to this app's package keeps other apps from receiving it.
				intent.setPackage(AppContext.getInstance().getPackageName());
				AppContext.getInstance().sendBroadcast(intent);
				XmppConnectTool.getInstance(AppContext.getInstance())
						.closeConnection();

			}
		} else if(exception instanceof SocketException) {
			LogUtils.e("XMPP SocketException!!");
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		LogUtils.e("XMPP reconnectingIn!!");
		// This fires while Smack waits to reconnect, so the status shows a login in progress
		// rather than a failure.
		LoginObservable.getInstance().updateLoginStatus(LoginStatus.LOGINING);
	}

	@Override
	public void reconnectionFailed(Exception exception) {
		LogUtils.e("XMPP reconnectionFailed!!");
		LoginObservable.getInstance().updateLoginStatus(LoginStatus.FAIL);
	}

	@Override
	public void reconnectionSuccessful() {
		LogUtils.e("XMPP reconnectionSuccessful!!");
		LoginObservable.getInstance().updateLoginStatus(LoginStatus.SUCCESS);

	}

}
