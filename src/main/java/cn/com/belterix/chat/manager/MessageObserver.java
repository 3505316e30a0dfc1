/*
 * Callback told when a message's send status changes, with optional extra data.
 */
package cn.com.belterix.chat.manager;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

public interface MessageObserver<T> {
    void msgSendStatusChanged(OperatingStatus status, T message, Object... extendObject);
}
