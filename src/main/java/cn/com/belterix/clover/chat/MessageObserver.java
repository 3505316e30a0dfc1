/*
 * Receives send progress: a status, the message, and extras such as a percentage.
 */
package cn.com.belterix.clover.chat;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

public interface MessageObserver<T> {
	
	void msgSendCommplted(OperatingStatus status,T t,Object... params);
}
