/*
 * Keeps the queued and completed job lists in memory and mirrors job state to a RemoteAuthDbImpl
 * record store. dtoAvailable keeps WEIKE_ID jobs out of that store. Construction loads stored jobs
 * at once: records marked finished return as completed, while unfinished ones are not queued
 * again. queueRemote adds new work, and loadCompleted and loadErro record outcomes. Each change
 * ends with a notice to the manager's observers.
 */
package cn.com.belterix.clover.utils.remote;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class RemoteProviderImpl implements RemoteProvider {

	private RemoteManager mManager;

	private ArrayList<RemoteJob> mQueuedJobs;

	private ArrayList<RemoteJob> mCompletedJobs;

	private RemoteDb mDb;

	public RemoteProviderImpl(Context context, RemoteManager remoteManager) {
		mManager = remoteManager;
		mQueuedJobs = new ArrayList<RemoteJob>();
		mCompletedJobs = new ArrayList<RemoteJob>();
		mDb = new RemoteAuthDbImpl(context);
		// This runs before the manager's constructor returns, so its notifyObservers reaches no
		// observer yet.
		loadOldDownloads();
	}

	@Override
	public void loadOldDownloads() {
		// Reloading first stops and clears everything in memory, so any queued work is dropped.
		resertData();
		ArrayList<RemoteJob> oldJobs = mDb.getAllRemoteJobs();
		if (!CollectionUtils.isEmpty(oldJobs)) {
			for (RemoteJob remoteJob : oldJobs) {
				int progress = remoteJob.getProgress();
				if (progress == 100)
					mCompletedJobs.add(remoteJob);
			}
			mManager.notifyObservers(OperatingStatus.RUNNING);
		}
	}

	private void resertData() {
		AppContext.getInstance().setUploadWeikeState(-1);
		mCompletedJobs.clear();
		for (RemoteJob job : mQueuedJobs) {
			// A job with no progress is cancelled directly; one that has progress has its service
			// start id stopped instead, and its own task is not cancelled here.
			if (job.getProgress() == 0) {
				job.cancel(true);
			} else {
				ClassFileTaskService service = job.getService();
				if (service != null) {
					service.stopSelf(job.getStartId());
				}
			}
		}
		mQueuedJobs.clear();
	}

	@Override
	public ArrayList<RemoteJob> getAllRemotes() {
		ArrayList<RemoteJob> mAllJobs = new ArrayList<RemoteJob>();
		mAllJobs.addAll(mCompletedJobs);
		mAllJobs.addAll(mQueuedJobs);
		return mAllJobs;
	}

	@Override
	public ArrayList<RemoteJob> getCompletedRemotes() {
		// The live lists are returned, not copies, so callers that change them change the
		// provider's state.
		return mCompletedJobs;
	}

	@Override
	public ArrayList<RemoteJob> getQueuedRemotes() {
		return mQueuedJobs;
	}

	@Override
	public void loadCompleted(RemoteJob job) {
		mQueuedJobs.remove(job);
		ClassFileDTO classFile = job.getClassFile();
		// WEIKE_ID jobs never reach the completed list here. Other jobs become completed unless
		// cancelled, and their stored status becomes finished either way.
		if (dtoAvailable(classFile)) {
			if (!job.isCancel())
				mCompletedJobs.add(job);
			mDb.setStatus(job.getClassFile(), RemoteDb.State.FINISHED);
		}
		mManager.notifyObservers(OperatingStatus.FINISHED);
	}

	@Override
	public void loadErro(RemoteJob job) {
		// Progress is set to zero before the loaded size, so setLoadedSize sees no change and
		// sends no running notice; only the error notice follows.
		job.setProgress(0);
		job.setLoadedSize(0);
		ClassFileDTO classFile = job.getClassFile();
		if (dtoAvailable(classFile))
			mDb.setStatus(job.getClassFile(), RemoteDb.State.ERRO);
		mManager.notifyObservers(OperatingStatus.ERRED);
	}

	@Override
	public boolean queueRemote(RemoteJob job) {
		boolean added = false;
		// Duplicates are found by class-file id in both lists, and a duplicate returns false
		// without touching storage.
		for (RemoteJob completedJob : mCompletedJobs) {
			if (completedJob.getClassFile().getId() == job.getClassFile().getId())
				return added;
		}
		for (RemoteJob queuedJob : mQueuedJobs) {
			if (queuedJob.getClassFile().getId() == job.getClassFile().getId())
				return added;
		}
		int modelId = job.getClassFile().getModelId();
		switch (modelId) {
		// WEIKE_ID jobs skip storage; all others are queued only if the database write succeeded.
		case RemoteJob.WEIKE_ID:
			mQueuedJobs.add(job);
			added = true;
			break;
		default:
			boolean bool = mDb.addToLibrary(job.getClassFile());
			if (bool) {
				mQueuedJobs.add(job);
				added = true;
			}
			break;
		}
		return added;
	}

	@Override
	public void removeRemote(RemoteJob job) {
		// Progress below 100 is taken to mean the job is still queued, so its listener is told and
		// it is cancelled before removal.
		if (job.getProgress() < 100) {
			job.notifyCanceled();
			job.cancel(true);
			mQueuedJobs.remove(job);
		} else {
			mCompletedJobs.remove(job);
		}
		ClassFileDTO classFile = job.getClassFile();
		if (dtoAvailable(classFile))
			mDb.remove(job);
		mManager.notifyObservers(OperatingStatus.CANCELED);
	}

	@Override
	public void removeRemotes(RemoteJob... jobs) {
		for (int i = 0; i < jobs.length; i++) {
			ClassFileDTO classFile = jobs[i].getClassFile();
			if (dtoAvailable(classFile))
				mDb.remove(jobs[i]);
		}
		// Only completed jobs are dropped from memory here; queued jobs passed in stay queued even
		// though their records are deleted.
		mCompletedJobs.removeAll(Arrays.asList(jobs));
		mManager.notifyObservers(OperatingStatus.CANCELED);
	}

	@Override
	public boolean dtoAvailable(ClassFileDTO dto) {
		// Only WEIKE_ID jobs are kept out of the database.
		return (dto.getModelId() != RemoteJob.WEIKE_ID);
	}

}
