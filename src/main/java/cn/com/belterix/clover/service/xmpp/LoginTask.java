/*
 * Runs one XMPP login attempt, and only when the device has network. If the shared connection is
 * not already connected and authenticated, it gets the connection from the XmppConnectTool
 * singleton, connecting it if needed, and logs in with the host id. On success it stores the
 * server's domain, attaches listeners, reports SUCCESS, announces presence and sets up keep-alive
 * pings. Progress goes to the LoginObservable singleton as LOGINING, then SUCCESS or FAIL. Most
 * failures start the ReconnectionThread singleton; the first 401 error in a run instead retries
 * once, tracked by authRetried.
 */
package cn.com.belterix.clover.service.xmpp;

import android.content.Context;

import cn.com.belterix.clover.service.xmpp.listener.ListenerManager;
import cn.com.belterix.clover.service.xmpp.thread.ReconnectionThread;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.NetWorkUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ping.PingManager;

public class LoginTask implements Runnable {

	/**
	 * The process-wide singleton, fetched once here; every helper below works on its single shared
	 * connection.
	 */
	private XmppConnectTool connectTool;
	private Context xmppService;
	private PingManager pm;
	/**
	 * Reset at the start of each run that logs in, so each run allows at most one immediate 401
	 * retry.
	 */
	private boolean authRetried;

	public LoginTask(Context xmppService) {
		this.xmppService = xmppService;
		connectTool = XmppConnectTool.getInstance(xmppService);
	}

	@Override
	public void run() {
		// Without network the run does nothing at all: no status update and no reconnection
		// thread.
		if (NetWorkUtils.hasNet(xmppService)) {
			if (!XmppConnectTool.getInstance(xmppService).isXmppLogin()) {
				authRetried = false;
				loginXmpp();
			} else {
				// The connection is already connected and authenticated, so SUCCESS is published
				// again and the connection is left untouched.
				LoginObservable.getInstance().updateLoginStatus(
						LoginObservable.LoginStatus.SUCCESS);
			}
		}
	}

	/**
	 * Returns the connection when no exception was caught, or null after any caught exception; run
	 * ignores the return value.
	 */
	private XMPPConnection loginXmpp() {
		XMPPConnection con = null;
		LogUtils.e("Xmpp run !! ");
		LoginObservable.getInstance()
				.updateLoginStatus(LoginObservable.LoginStatus.LOGINING);
		try {
			// Builds the connection on first use and connects it when there is network; either
			// step may throw XMPPException.
			con = connectTool.getConnection();
			if (con == null) {
				LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.FAIL);
				LogUtils.e("Xmpp conn == null!! ");
			} else {
				LogUtils.e("Xmpp login!! " + con);
				// A CANCELD status means closeConnection was called, so login is skipped and the
				// status stays at LOGINING from above.
				if (!con.isAuthenticated()
						&& LoginObservable.getInstance().getCurStatus() != LoginObservable.LoginStatus.CANCELD) {
					con.login(NativeUtils.getInstance(xmppService).getHost().getId(),
							XmppConnectTool.DEFAULT_XMPP_PSW,
							XmppConnectTool.XMPP_RESOURCE);
					LogUtils.e("Xmpp Login success!!{uid:"+NativeUtils.getInstance(xmppService).getHost().getId()+"}");
					// Checked again after the blocking login call, because closeConnection can set
					// CANCELD from another thread while login is in progress.
					if (LoginObservable.getInstance().getCurStatus() != LoginObservable.LoginStatus.CANCELD
							&& con.isAuthenticated()) {
						LogUtils.e("Xmpp Authenticate success!!" + con);
						saveServiceName(con);
						ListenerManager.getInstance().addAllListener();
						LoginObservable.getInstance().updateLoginStatus(
								LoginObservable.LoginStatus.SUCCESS);
						// Presence is sent by hand because the connection configuration turns
						// automatic presence off.
						sendAvailablePacket();
						initPingManager();
					}
				}
			}
		} catch (XMPPException e) {
			LogUtils.e("Xmpp LoginTask XMPPException-->:" + e.getMessage());
			LoginObservable.getInstance()
					.updateLoginStatus(LoginObservable.LoginStatus.FAIL);
			String err = e.getMessage();
			// An error mentioning 401 retries immediately once per run; a further 401 goes to the
			// reconnection thread.
			if (err != null && err.contains("401") && !authRetried) {
				// The flag is set before recursing, so a second 401 in the nested call takes the
				// else branch. The nested call publishes LOGINING again.
				authRetried = true;
				loginXmpp();
			} else {
				startReconnectionThread();
			}
			con = null;
		} catch (Exception e) {
			LogUtils.e("Xmpp LoginTask Exception  -->:" + e.getMessage());
			String err = e.getMessage();
			// The server reports this session as already logged in, so this is treated as success
			// and no reconnection is started.
			if (err != null && err.contains("Already logged in to server")) {// 已登陆过
				LoginObservable.getInstance().updateLoginStatus(
						LoginObservable.LoginStatus.SUCCESS);
			} else {
				LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.FAIL);
				startReconnectionThread();
			}
			con = null;
		}
		return con;
	}
	
	/**
	 * Keeps the chat server's domain as the app's "service_name", so the chat ids the app builds
	 * (ChatUtils, NativeUtils.getXmppAccountId) are the ones the server delivers to.
	 */
	private void saveServiceName(XMPPConnection con) {
		String serviceName = con.getServiceName();
		if (serviceName != null && serviceName.length() > 0) {
			NativeUtils.getInstance(xmppService).getSharedPreferenceUtils()
					.put(Constants.KEY_SERVICE_NAME, serviceName);
		}
	}

	private void initPingManager(){
		// Sets the default interval before PingManager.getInstanceFor, so it applies to the
		// manager created here. (asmack kept it in SmackConfiguration; Smack 3.2.1 has none, the
		// PingManager stand-in keeps it.)
		PingManager.setDefaultPingInterval(55);
		try {
			pm = PingManager.getInstanceFor(connectTool.getConnection());
		} catch (XMPPException e) {
		}
		// Unregistering first keeps the shared PingListener from being added twice when login runs
		// again on the same connection.
		pm.disablePingFloodProtection();
		pm.unregisterPingFailedListener(connectTool.getPingListener());
		pm.registerPingFailedListener(connectTool.getPingListener());
	}

	private void sendAvailablePacket() {
		// Sends only while the connection reports both connected and authenticated.
		if (connectTool.isXmppLogin()) {
			try {
				connectTool.getConnection().sendPacket(
						new Presence(Presence.Type.available));
			} catch (XMPPException e) {
			}
		}
	}
	
	public void startReconnectionThread() {
		ReconnectionThread.getInstance().start();
	}
	
	
}
