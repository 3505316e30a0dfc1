/*
 * Keeps the in-memory queued and completed job lists and moves jobs between them as transfers
 * finish, fail or are removed. It also mirrors those changes to the stored records.
 */
package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import java.util.ArrayList;

public interface RemoteProvider {

	public void loadOldDownloads();

	public ArrayList<RemoteJob> getAllRemotes();

	public ArrayList<RemoteJob> getCompletedRemotes();

	public ArrayList<RemoteJob> getQueuedRemotes();

	public void loadCompleted(RemoteJob job);

	public void loadErro(RemoteJob job);
	
	public boolean queueRemote(RemoteJob job);
	
	public void removeRemote(RemoteJob job);
	
	public void removeRemotes(RemoteJob... job);
	
	/**
	 * Tells whether a DTO's record belongs in the database.
	 */
	public boolean dtoAvailable(ClassFileDTO dto);

}
