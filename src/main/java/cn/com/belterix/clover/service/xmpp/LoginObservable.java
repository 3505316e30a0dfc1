package cn.com.belterix.clover.service.xmpp;

import java.util.Observable;

/**
 * The chat login state of the process, for the screens that show it (the messages tab's header,
 * the chat screens): LoginTask, the connection listener, the reconnection thread and the network
 * receiver report each change here, and every observer is told the new LoginStatus.
 */
public class LoginObservable extends Observable {

	/**
	 * PENDING: no login tried yet, or a new one is due; LOGINING: a login is under way;
	 * SUCCESS: connected and signed in; FAIL: the last try or the connection failed;
	 * CANCELD: the connection was closed on purpose (sign-out), so no login is to start by itself.
	 */
	public enum LoginStatus {
		PENDING, LOGINING, SUCCESS, FAIL, CANCELD
	}

	private static final LoginObservable INSTANCE = new LoginObservable();

	private volatile LoginStatus curStatus = LoginStatus.PENDING;

	private LoginObservable() {
	}

	public static LoginObservable getInstance() {
		return INSTANCE;
	}

	public LoginStatus getCurStatus() {
		return curStatus;
	}

	/**
	 * Records the status and tells every observer, each time it is called (a repeated SUCCESS is
	 * told again, so a screen that starts observing late still gets it).
	 */
	public void updateLoginStatus(LoginStatus status) {
		if (status == null) {
			return;
		}
		synchronized (this) {
			curStatus = status;
			setChanged();
		}
		notifyObservers(status);
	}
}
