/*
 * Keeps in-memory queued, completed and failed job lists for one upload type and mirrors status
 * changes to the UploadDb the subclass supplies. The constructor builds the lists, asks
 * getDatabase for storage, then calls loadOldDownloads. Both run before the subclass constructor
 * body, so they must not rely on the subclass's own fields. A job moves from queued to completed
 * or failed through loadCompleted and loadFailed. Each move, queue or removal is announced through
 * the manager's notifyObservers.
 */
package cn.com.belterix.clover.utils.upload;

import android.content.Context;

import com.lidroid.xutils.db.DbException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class UploadJobProvider<T> implements UploadProvider<T> {

	protected Context mContext;

	protected ArrayList<UploadJob<T>> mQueuedJobs;
	protected ArrayList<UploadJob<T>> mCompletedJobs;
	protected ArrayList<UploadJob<T>> mFailedJobs;

	/**
	 * 缓存记录当前正在上传和等待上传的列表记录.
	 */
	protected ArrayList<UploadJob<T>> mUploadAndWaitingJobs;

	protected UploadDb<T> mDb;

	protected UploadManager<T> mManager;

	/**
	 * Status codes written to storage; UploadTweetDb reads 1 as finished and 2 as failed.
	 */
	protected final int UPLOAD_FINISHED_STATUS_CODE = 1;
	protected final int UPLOAD_FAILED_STATUS_CODE = 2;

	@SuppressWarnings("unchecked")
	public UploadJobProvider(Context context, UploadManager<T> mag) {

		mContext = context;
		mManager = mag;
		mQueuedJobs = new ArrayList<UploadJob<T>>();
		mCompletedJobs = new ArrayList<UploadJob<T>>();
		mFailedJobs = new ArrayList<UploadJob<T>>();
		mUploadAndWaitingJobs = new ArrayList<UploadJob<T>>();

		mDb = getDatabase();
		loadOldDownloads();
	}

	/**
	 * 重置数据
	 */
	protected void resertData() {

		mCompletedJobs.clear();
		mFailedJobs.clear();
		for (UploadJob<T> mJob : mQueuedJobs) {

			// A job still at zero percent is only flagged as cancelled; a job with progress has
			// its service stopped by its start id.
			if (mJob.getProgress() == 0) {

				mJob.cancel();
			} else {

				// 上传中的任务,停止对应的service
				if (mJob.getService() != null) {
					mJob.getService().stopSelf(mJob.getStartId());
				}
			}
		}
		mQueuedJobs.clear();

	}

	@Override
	public ArrayList<UploadJob<T>> getAllUploadJobs() {

		ArrayList<UploadJob<T>> mList = new ArrayList<UploadJob<T>>();
		// Completed jobs come first, then queued ones; failed jobs are left out. A new list is
		// built on each call.
		mList.addAll(mCompletedJobs);
		mList.addAll(mQueuedJobs);
		return mList;
	}

	@Override
	public ArrayList<UploadJob<T>> getCompletedUploadJobs() {

		return mCompletedJobs;
	}

	@Override
	public ArrayList<UploadJob<T>> getQueuedUploadJobs() {

		return mQueuedJobs;
	}

	@Override
	public ArrayList<UploadJob<T>> getUploadFailedJobs() {

		return mFailedJobs;
	}

	@Override
	public ArrayList<UploadJob<T>> getUploadAndWaitingJobs() {

		if (mUploadAndWaitingJobs == null)
			mUploadAndWaitingJobs = new ArrayList<UploadJob<T>>();

		return mUploadAndWaitingJobs;
	}

	@Override
	public void loadCompleted(UploadJob<T> job) {

		// The job leaves both the queued list and the waiting cache before it joins completed.
		mQueuedJobs.remove(job);
		mUploadAndWaitingJobs.remove(job);
		mCompletedJobs.add(job);

		try {
			// Storage errors are printed and swallowed, so observers are still told FINISHED.
			if (mDb != null)
				mDb.setStatus(job.getUploadData(), UPLOAD_FINISHED_STATUS_CODE);
		} catch (DbException e) {
			e.printStackTrace();
		}

		mManager.notifyObservers(job.getUploadData(), OperatingStatus.FINISHED);
	}

	@Override
	public void loadFailed(Exception err, UploadJob<T> job) {

		mQueuedJobs.remove(job);
		mFailedJobs.add(job);

		try {
			if (mDb != null)
				mDb.setStatus(job.getUploadData(), UPLOAD_FAILED_STATUS_CODE);
		} catch (DbException e) {
			e.printStackTrace();
		}

		mManager.notifyObservers(job.getUploadData(), OperatingStatus.ERRED);
	}

	@Override
	public boolean queueUploadJob(UploadJob<T> job) {

		// Duplicates are found by equals on the data item against completed and queued jobs only,
		// so a failed item can be queued again.
		for (UploadJob<T> mJob : mCompletedJobs) {

			if (mJob.getUploadData().equals(job.getUploadData()))
				return false;
		}

		for (UploadJob<T> mJob : mQueuedJobs) {
			if (mJob.getUploadData().equals(job.getUploadData()))
				return false;
		}
		// With no storage, or when addToLibrary returns false, the job is not queued and false
		// comes back.
		if (mDb != null) {
			boolean isAdd = mDb.addToLibrary(job.getUploadData());
			if (isAdd) {
				mQueuedJobs.add(job);

				mManager.notifyObservers(job.getUploadData(),
						OperatingStatus.RUNNING);

				return true;
			}
		}

		return false;

	}

	@Override
	public void removeUploadJob(UploadJob<T> job) {

		// A job below 100 percent is cancelled and dropped from the queued and failed lists; at
		// 100 it is taken from completed. Observers receive CANCELED in both cases.
		if (job.getProgress() < 100) {

			job.notifyCanceled();
			mQueuedJobs.remove(job);
			mFailedJobs.remove(job);
		} else {
			mCompletedJobs.remove(job);
		}

		if (mDb != null) {
			try {
				mDb.remove(job);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		mManager.notifyObservers(job.getUploadData(), OperatingStatus.CANCELED);
	}

	@Override
	public void removeUploadData(T t) {
		try {
			if (mDb != null) {
				mDb.removeFromLibrary(t);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public List<T> getUploadFailedDatas() {

		// Returns null, not an empty list, when there is no storage.
		return mDb != null ? mDb.getUploadFailedDatas() : null;
	}

	public abstract void loadOldDownloads();

	protected abstract UploadDb<T> getDatabase();

}
