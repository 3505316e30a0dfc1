/*
 * Tweet-specific provider. On creation it clears the lists and reloads the current host's failed
 * tweets from UploadTweetDb. It queues jobs without writing them to storage first. Completion
 * changes only memory, while failure writes the tweet's status back through addToLibrary.
 */
package cn.com.belterix.clover.utils.upload;

import android.content.Context;

import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class UploadTweetProvider extends UploadJobProvider<Tweet> {

	public UploadTweetProvider(Context context, UploadManager<Tweet> mag) {
		super(context, mag);
	}

	@Override
	public void loadOldDownloads() {

		resertData();

		// mDb is already set here because the base constructor calls getDatabase before
		// loadOldDownloads. Only status 2 rows are restored, into the failed list.
		ArrayList<UploadJob<Tweet>> oldJobs = mDb.getAllUploadJobs();

		if (!CollectionUtils.isEmpty(oldJobs)) {

			for (UploadJob<Tweet> mJob : oldJobs) {

				if (mJob.getUploadData().getStatus() == 2) {
					mFailedJobs.add(mJob);
				}
			}
		}
	}

	@Override
	public void loadCompleted(UploadJob<Tweet> job) {
		
		mQueuedJobs.remove(job);
		mUploadAndWaitingJobs.remove(job);
		mCompletedJobs.add(job);

		mManager.notifyObservers(job.getUploadData(), OperatingStatus.FINISHED);
	}

	@Override
	public void loadFailed(Exception err, UploadJob<Tweet> job) {
		mQueuedJobs.remove(job);
		mFailedJobs.add(job);

		if (mDb != null && job.getUploadData() != null) {

			// emotionId大于1且异常为IllegalStateException时,状态记为上传成功
			if (job.getUploadData().getEmotionId() > 1
					&& err instanceof IllegalStateException) {

				job.getUploadData().setStatus(UPLOAD_FINISHED_STATUS_CODE);
			} else {
				job.getUploadData().setStatus(UPLOAD_FAILED_STATUS_CODE);
			}

			mDb.addToLibrary(job.getUploadData());

		}

		mManager.notifyObservers(job.getUploadData(), OperatingStatus.ERRED);

	}

	@Override
	protected UploadDb<Tweet> getDatabase() {

		return new UploadTweetDb(mContext);
	}

	@Override
	public boolean queueUploadJob(UploadJob<Tweet> job) {

		for (UploadJob<Tweet> mJob : mCompletedJobs) {
			if (mJob.getUploadData().equals(job.getUploadData())) {
				return false;
			}

		}

		for (UploadJob<Tweet> mJob : mQueuedJobs) {
			if (mJob.getUploadData().equals(job.getUploadData())) {
				return false;
			}
		}

		// Nothing is written to storage here, unlike the base class, so queueing succeeds unless
		// the tweet is already completed or queued.
		mQueuedJobs.add(job);

		mManager.notifyObservers(job.getUploadData(), OperatingStatus.RUNNING);

		return true;

	}
}
