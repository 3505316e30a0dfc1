/*
 * Callbacks a RemoteJob sends to its listener when a transfer starts, ends, is cancelled or fails.
 */
package cn.com.belterix.clover.utils.remote;

public interface RemoteJobListener {
	
	public void remoteTaskStarted(RemoteJob remote);
	
	public void remoteTaskEnded(RemoteJob remote);
	
	public void remoteTaskCanceled(RemoteJob remote);

	public void remoteTaskErro(RemoteJob remote);

}
