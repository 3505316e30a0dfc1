/*
 * Storage contract for download records: add, change status, list as jobs and delete.
 */
package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import java.util.ArrayList;

public interface RemoteDb {

	/**
	 * Each State maps onto a stored status code in the implementation.
	 */
	public enum State {
		RUNNING, FINISHED, ERRO
	};

	public boolean addToLibrary(ClassFileDTO classFileEntry);

	public void setStatus(ClassFileDTO resourceEntry, State state);

	public ArrayList<RemoteJob> getAllRemoteJobs();

	public void remove(RemoteJob remote);

}
