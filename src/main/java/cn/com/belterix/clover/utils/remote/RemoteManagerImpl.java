/*
 * Starts transfers by handing the ClassFileDTO to ClassFileTaskService, and passes job bookkeeping
 * to a RemoteProviderImpl it creates with itself as the manager. It also keeps the observer
 * registry that RemoteJob and RemoteProviderImpl call into whenever progress or job state changes.
 * Deleting a job removes it from the provider and, for downloads, deletes the partial temporary
 * file.
 */
package cn.com.belterix.clover.utils.remote;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.io.File;
import java.util.ArrayList;

public class RemoteManagerImpl implements RemoteManager {
	
	private Context mContext;
	
	/**
	 * Observers are keyed by hashCode, so two observers with the same hash share one slot, and
	 * registering the same observer twice keeps one entry.
	 */
	private SparseArray<RemotoObserver> mObservers;
	
	private RemoteProvider mProvider;

	public RemoteManagerImpl(Context context) {
		super();
		this.mContext = context;
		mObservers = new SparseArray<RemotoObserver>();
		// The provider constructor already loads stored jobs and notifies observers, before any
		// observer can be registered here.
		mProvider = new RemoteProviderImpl(context, this);
	}

	@Override
	public void remoteLoad(ClassFileDTO classFileEntry) {
		Intent intent = new Intent(mContext, ClassFileTaskService.class);
		// The DTO travels to the service in the intent extra "class_file_entry".
		intent.putExtra("class_file_entry", classFileEntry);
		mContext.startService(intent);
	}

	@Override
	public ArrayList<RemoteJob> getAllRemotes() {
		return mProvider.getAllRemotes();
	}

	@Override
	public ArrayList<RemoteJob> getCompletedRemotes() {
		return mProvider.getCompletedRemotes();
	}

	@Override
	public ArrayList<RemoteJob> getQueuedRemotes() {
		return mProvider.getQueuedRemotes();
	}

	@Override
	public RemoteProvider getRemoteProvider() {
		return mProvider;
	}
	
	@Override
	public void deleteRemote(RemoteJob job) {
		mProvider.removeRemote(job);
		removeJobFromDisk(job);
	}

	private void removeJobFromDisk(RemoteJob job) {
		if(RemoteJob.ACTION_DOWNLOAD.equals(job.getAction())) {
			ClassFileDTO dto = job.getClassFile();
			String saveName = dto.getSaveName();
			String savePath = dto.getSavePath();
			// For saveName "lesson.mp4" and suffix "mp4" this targets "lesson.tmp"; a finished
			// file under its final name is left on disk.
			File file = new File(savePath, saveName.replace(dto.getSuffix(), "tmp"));
			if(file.exists())
				file.delete();
		}
	}

	@Override
	public void registerRemoteObserver(RemotoObserver observer) {
		int key = observer.hashCode();
		mObservers.put(key, observer);
	}

	@Override
	public void deregisterRemoteObserver(RemotoObserver observer) {
		int key = observer.hashCode();
		mObservers.remove(key);
	}

	@Override
	public void deleteObservers() {
		mObservers.clear();
	}

	@Override
	public void notifyObservers(OperatingStatus type) {
		// SparseArray keeps its keys sorted, so observers are called in hash order, not
		// registration order.
		int size = mObservers.size();
		for (int i = 0; i < size; i++) {
			mObservers.valueAt(i).onRemoteStatusChanged(this, type);
		}
	}

	@Override
	public ArrayList<RemoteJob> getQueuedRemotes(int modelId) {
		// Both filters copy matching jobs into a new list, so the caller can change that list
		// without touching the provider's lists.
		ArrayList<RemoteJob> jobs = new ArrayList<RemoteJob>();
		ArrayList<RemoteJob> queuedRemotes = mProvider.getQueuedRemotes();
		for (RemoteJob remoteJob : queuedRemotes) {
			if(remoteJob.getClassFile().getModelId() == modelId) {
				jobs.add(remoteJob);
			}
		}
		return jobs;
	}

	@Override
	public ArrayList<RemoteJob> getCompletedRemotes(int modelId) {
		ArrayList<RemoteJob> jobs = new ArrayList<RemoteJob>();
		ArrayList<RemoteJob> completedRemotes = mProvider.getCompletedRemotes();
		for (RemoteJob remoteJob : completedRemotes) {
			if(remoteJob.getClassFile().getModelId() == modelId) {
				jobs.add(remoteJob);
			}
		}
		return jobs;
	}

}
