/*
 * Publishes Tweets in the background as UploadJobs held in the shared list of the app's
 * UploadProvider. onStartCommand runs on the main thread: it wraps the tweet in a job keyed by
 * startId, adds the job to the list with a listener if it is not already there, and attaches it to
 * the intent. onHandleIntent then takes that job on the IntentService worker thread, one intent at
 * a time. A job runs only if it is not cancelled and the provider accepts it.
 */
package cn.com.belterix.clover.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.upload.UploadJob;
import cn.com.belterix.clover.utils.upload.UploadJobListener;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.utils.upload.UploadProvider;
import cn.com.belterix.clover.utils.upload.UploadTweetTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.tweet.entity.Tweet;

import java.util.List;

public class UploadService extends IntentService {

	public static final String JOB_BEAN = "job_bean";
	public static final String EXTRA_TWEET_BEAN = "tweet_bean";
	private List<UploadJob<Tweet>> mList;
	
	private UploadManager<Tweet> mUploadManager;
	private UploadProvider<Tweet> mUploadProvider;

	public UploadService() {
		super("UploadTweetService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mUploadManager = AppContext.getInstance().getUploadManager();
		mUploadProvider = mUploadManager.getUploadJobProvider();
		mList = mUploadProvider.getUploadAndWaitingJobs();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Tweet tweet = (Tweet)intent.getSerializableExtra(EXTRA_TWEET_BEAN);
		UploadJob<Tweet> uploadJob = new UploadJob<Tweet>(startId, tweet);
		// Equality is decided by UploadJob. A job already in the list is not added again and gets
		// no second listener.
		if(!mList.contains(uploadJob)){
			mList.add(uploadJob);
			uploadJob.setListener(mJobListener);
		}
		// The job travels to onHandleIntent inside the intent, because IntentService hands each
		// intent to the worker thread.
		intent.putExtra(JOB_BEAN, uploadJob);
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		UploadJob<Tweet> uploadJob =(UploadJob<Tweet>) intent.getSerializableExtra(JOB_BEAN); 
		// Cancelled jobs are skipped, and so are jobs the provider refuses to queue.
		if (!uploadJob.isCancel()) {
			if(mUploadProvider.queueUploadJob(uploadJob)) {
				uploadJob.start(new UploadTweetTask(uploadJob));
			}
		}
	}
	
	private UploadJobListener<Tweet> mJobListener = new UploadJobListener<Tweet>() {

		@Override
		public void uploadTaskStarted(UploadJob<Tweet> job) {}

		@Override
		public void uploadTaskEnded(UploadJob<Tweet> job) {
			showToast(getString(R.string.view_tweet_publish_send_success));
			mUploadProvider.loadCompleted(job);
		}

		@Override
		public void uploadTaskCanceled(UploadJob<Tweet> job) {}

		@Override
		public void uploadTaskOccuredErr(UploadJob<Tweet> job, Exception e) {
			// The exception message is shown to the user as the toast text.
			showToast(e.getMessage());
			mUploadProvider.loadFailed(e, job);
		}
	};
	
	private void showToast(final String msg) {
		// Posting to the main looper shows the toast on the main thread, whatever thread the job
		// callback fires on.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				FoxToast.showToast(AppContext.getInstance(), msg, Toast.LENGTH_SHORT);
			}
		});
	}
}
