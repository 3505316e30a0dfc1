/*
 * Entry point for remote transfers: starting a load, reading job lists, deleting jobs and
 * broadcasting status changes to registered observers.
 */
package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.util.ArrayList;

public interface RemoteManager {

	public void remoteLoad(ClassFileDTO classFileEntry);

	public ArrayList<RemoteJob> getAllRemotes();

	public ArrayList<RemoteJob> getCompletedRemotes();

	public ArrayList<RemoteJob> getQueuedRemotes();

	public RemoteProvider getRemoteProvider();
	
	public void deleteRemote(RemoteJob job);
	
	public void registerRemoteObserver(RemotoObserver observer);

	public void deregisterRemoteObserver(RemotoObserver observer);
	
	public void deleteObservers();
	
	public void notifyObservers(OperatingStatus type);
	
	/**
	 * These overloads return only the jobs whose ClassFileDTO has the given mode id.
	 */
	public ArrayList<RemoteJob> getQueuedRemotes(int modelId);

	public ArrayList<RemoteJob> getCompletedRemotes(int modelId);

}
