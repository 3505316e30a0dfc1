/*
 * Shows upload progress for the head of the RemoteManager queue, with a thumbnail, byte counts, a
 * percent label and a bar, and lets the user cancel the upload. The activity observes the manager
 * only while it is resumed. Each status change posts one refresh to the Handler, and updateView
 * reads the queue and updates the views. The thumbnail bitmap and an upload state live in
 * AppContext: the state is set to 0 on create, and resertUploadStatus sets it to -1 on completion
 * or cancel.
 */
package cn.com.belterix.weike;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.HeaderView;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;

import java.util.List;

public class WeikeUploadProgressActivity extends BaseActivity implements RemotoObserver{

	private AppContext app;
	private Bitmap bm;
	
	/**
	 * Created when the activity is built, so posted refreshes run on that thread's looper, where
	 * touching views is allowed.
	 */
	private Handler mHandler = new Handler();
	@Bind(R.id.upload_weike_image)
	ImageView image;
	@Bind(R.id.cancel_btn)
	Button btn;
	@Bind(R.id.name)
	TextView nameText;
	@Bind(R.id.complete_percent)
	TextView percentText;
	@Bind(R.id.progressbar)
	ProgressBar progress;
	@Bind(R.id.complete_count)
	TextView countText;
	@Bind(R.id.loadedView)
	View loadedView;
	@Bind(R.id.loadingView)
	View loadingView;
	
	private HeaderView headerView;
	private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {
		
		@Override
		public boolean onClick(View v) {
			return false;
		}
	};
	private RemoteManager manager;
	private FoxConfirmDialog dialog;
	private RemoteJob job;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = AppContext.getInstance();
		manager = app.getRemoteManager();
		
		setContentView(R.layout.upload_weike);
		headerView = new HeaderView(this);
		headerView.setOnButtonClickListener(backClickListener);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.publish_weike_title);
		btn.setOnClickListener(cancelListener);
		// A bitmap from the intent takes priority and is stored in AppContext. Otherwise the
		// bitmap already stored there is reused, which covers a re-creation that has no extra.
		bm = getIntent().getParcelableExtra("bitmap");
		if (bm != null) {
			app.setTempBm(bm);
			image.setImageBitmap(bm);
		} else {
			bm = app.getTempBm();
			if (bm != null) {
				image.setImageBitmap(bm);
			}
		}
		
		app.setUploadWeikeState(0);//设置微课uploading状态
		
		dialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.upload_weike_cancel_warning);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Deregistering before deleting the job stops new status callbacks from scheduling
				// refreshes for it.
				manager.deregisterRemoteObserver(WeikeUploadProgressActivity.this);
				if (job != null) {
					manager.deleteRemote(job);
				}
				resertUploadStatus();
				finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Used by both the cancel path and the completion path. It recycles the bitmap stored in
	 * AppContext and clears it, so a later create finds none there.
	 */
	private void resertUploadStatus() {
		app.setUploadWeikeState(-1);
		bm = app.getTempBm();
		if (bm != null) {//资源清理
			bm.recycle();
			app.setTempBm(null);
		}
	}
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.show();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh runs right away so the screen is current without waiting for the next status
		// change.
		manager.registerRemoteObserver(WeikeUploadProgressActivity.this);
		updateView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		manager.deregisterRemoteObserver(WeikeUploadProgressActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRemoteStatusChanged(RemoteManager manager,OperatingStatus type) {
		// Removing the pending task before posting collapses a burst of status changes into a
		// single queued refresh.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.post(mUpdateTimeTask);
	}
	
	private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	updateView();
        }
    };
	
    private void updateView() {
		// Only the first queued job is shown. With an empty queue, the views keep their last
		// values and job is left unchanged.
		List<RemoteJob> jobs = manager.getQueuedRemotes(1);
		if (0 != jobs.size()) {
			job = jobs.get(0);
			countText.setText(FileUtils.formatFileSize(job.getLoadedSize()) + "/" + FileUtils.formatFileSize(job.getClassFile().getSize()));
			// For example, a progress of 42 shows "42%" and sets the bar to 42.
			percentText.setText(job.getProgress() + "%");
			progress.setProgress(job.getProgress());
			nameText.setText(job.getClassFile().getResName() + "." + job.getClassFile().getSuffix());
			// At 100 the loaded view replaces the loading view, and the activity stops observing,
			// so further status changes post no refreshes.
			if (job.getProgress() == 100) {
				loadedView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				manager.deregisterRemoteObserver(WeikeUploadProgressActivity.this);
				resertUploadStatus();
			}
		}
	}
}
