/*
 * The manager calls this each time a transfer's status or progress changes.
 */
package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

public interface RemotoObserver {
	
	public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type);

}
