/*
 * Owns the single process-wide XMPP connection and its settings. getInstance creates the singleton
 * lazily with double-checked locking. getConnection builds the connection from the configuration
 * on first use and connects it when there is network. closeConnection marks login CANCELD,
 * detaches listeners and the ping listener, disconnects, and clears the field so the next
 * getConnection builds a fresh connection. The volatile con is read without a lock for quick
 * checks and read again under the instance lock before any change. PingListener turns a failed
 * ping into a close followed by a restart of the reconnection thread.
 */
package cn.com.belterix.clover.service.xmpp;

import android.content.Context;

import cn.com.belterix.clover.service.xmpp.listener.ListenerManager;
import cn.com.belterix.clover.service.xmpp.thread.ReconnectionThread;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.NetWorkUtils;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ConfigureProviderManager;
import org.jivesoftware.smackx.InitStaticCode;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class XmppConnectTool {
	public static final String DEFAULT_XMPP_HOST = "xmpp-server.example";
	public static final int DEFAULT_XMPP_PORT = 5222;
	public static final String DEFAULT_XMPP_SERVERNAME = "xmpp-server.example";
	public static final String DEFAULT_XMPP_PSW="XMPP_PASSWORD_PLACEHOLDER";
	
	public static final String XMPP_RESOURCE = "iphone-feedback";
	
	/**
	 * Volatile so that double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile XmppConnectTool xmppTool = null;
	private String host;
	private int port;
	private String serviceName;
	/**
	 * Null means there is no connection; it is assigned and cleared only while holding the lock on
	 * this.
	 */
	private volatile XMPPConnection con = null;
	private PingListener pingListener = new PingListener();
	private Context context;

	private XmppConnectTool(Context context) {
		init();
		this.context = context;
	}
	
	/**
	 * @return the pingListener
	 */
	public PingListener getPingListener() {
		return pingListener;
	}


	/**
	 * Only the context from the first call is kept; later callers get the same instance whatever
	 * context they pass.
	 */
	public static XmppConnectTool getInstance(Context context){
		if(xmppTool == null){
			synchronized (XmppConnectTool.class) {
				if(xmppTool == null){
					xmppTool = new XmppConnectTool(context);
				}
			}
		}
		return xmppTool;
	}
	
	/**
	 * The chat server's address is DEFAULT_XMPP_HOST:DEFAULT_XMPP_PORT unless the system
	 * properties clover.xmpp.host and clover.xmpp.port name another (e.g. a local test server).
	 */
	private void init(){
		host = System.getProperty("clover.xmpp.host", DEFAULT_XMPP_HOST);
		// Integer.getInteger falls back to the default when the property is missing or is not a
		// valid integer.
		port = Integer.getInteger("clover.xmpp.port", DEFAULT_XMPP_PORT);
		serviceName = DEFAULT_XMPP_SERVERNAME;
	}
	
	/**
	 * Besides building the configuration, each call also runs the static and provider setup and
	 * sets JVM-wide IPv4 preference properties. Automatic reconnection is off, so reconnecting
	 * happens only through ReconnectionThread.
	 */
	private ConnectionConfiguration initConfiguration() throws XMPPException {
		AndroidConnectionConfiguration configuration = new AndroidConnectionConfiguration(
				host, port, serviceName);
		configuration.setSASLAuthenticationEnabled(true);
		configuration.setReconnectionAllowed(false);
		configuration.setCompressionEnabled(true);
		configuration.setSendPresence(false);
		configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		InitStaticCode.initStaticCode(context);
		ConfigureProviderManager.configureProviderManager();
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
		return configuration;
	}
	
	public XMPPConnection getConnection() throws XMPPException {
		// Reads the volatile field once into a local, so the checks and the return value refer to
		// one object even if closeConnection clears con meanwhile.
		XMPPConnection current = con;
		if (current == null) {
			synchronized (this) {
				if (con == null) {
					// init reads the system properties again, so each new connection uses the
					// current host and port.
					init();
					con = new XMPPConnection(initConfiguration());
				}
				current = con;
			}
		}

		// Without network the connection is returned without being connected.
		if (NetWorkUtils.hasNet(context) && !current.isConnected()) {
			synchronized (this) {
				// The identity check skips connecting a connection that closeConnection has
				// already dropped or replaced.
				if (current == con && !current.isConnected()) {
					current.connect();
				}
			}
		}

		return current;
	}
	
	public void closeConnection() {
		// CANCELD is published even when there is no connection, so LoginTask's status checks stop
		// it from completing a login.
		LoginObservable.getInstance().updateLoginStatus(
				LoginObservable.LoginStatus.CANCELD);
		LogUtils.e("xmpp stop 1");
		if (con != null) {
			synchronized (this) {
				// Checked again under the lock, because another thread may have closed the
				// connection after the unlocked check.
				if (con == null) {
					return;
				}
				ListenerManager.getInstance().removeAllListenner(con);
				PingManager.getInstanceFor(con)
						.unregisterPingFailedListener(pingListener);
				con.disconnect();
				con = null;
			}

		}
		LogUtils.e("xmpp stop 2");
	}


	/**
	 * An inner class, not a static one, so that pingFailed can call closeConnection on the
	 * enclosing singleton.
	 */
	public class PingListener implements PingFailedListener {

		@Override
		public void pingFailed() {
			LogUtils.e("xmpp pingFailed ");
			closeConnection();
			// Order matters: closeConnection sets CANCELD, then PENDING replaces it, then the
			// reconnection thread is started with waiting set to 0.
			LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.PENDING);
			ReconnectionThread.getInstance().setWaiting(0);
			ReconnectionThread.getInstance().start();
		}
	}

	public boolean isXmppLogin() {
		boolean valid = false;
		// Skips the lock when there is no network or no connection, and checks again under the
		// lock before reading the connection state.
		if (NetWorkUtils.hasNet(context) && con != null) {
			synchronized (this) {
				if (con != null && con.isConnected() && con.isAuthenticated()) {
					valid = true;
				}
			}
		}
		return valid;
	}
	
	public ChatManager getChatManager(){
		XMPPConnection current = con;
		// Returns null when there is no connection.
		return (current==null)?null:current.getChatManager();
	}

}
