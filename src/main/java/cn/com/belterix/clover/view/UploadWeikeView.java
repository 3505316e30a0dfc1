/*
 * Shows the progress of an upload job taken from the app's RemoteManager. The screen observes the
 * manager between onResume and onPause, and each status change posts one updateView onto the main
 * thread. updateView reads the first queued job and fills in the sizes, percent, file name and
 * progress bar. At 100% it switches to the finished view, stops observing and clears the shared
 * upload state. The cancel button opens a confirm dialog whose positive choice stops observing,
 * deletes the job, clears the state and finishes the screen.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.FileUtils;

import java.util.List;

/**
 * 功能：   微课上传界面
 */
public class UploadWeikeView extends FoxIocActivity implements RemotoObserver{

	@ViewInject(id=R.id.loadingView)
	private View loadingView;
	@ViewInject(id=R.id.loadedView)
	private View loadedView;
	
	@ViewInject(id = R.id.cancel_btn)
	private Button btn;
	
	@ViewInject(id = R.id.complete_count)
	private TextView countText;
	
	@ViewInject(id = R.id.complete_percent)
	private TextView percentText;
	
	@ViewInject(id = R.id.name)
	private TextView nameText;
	
	@ViewInject(id = R.id.progressbar)
	private ProgressBar progress;
	
	@ViewInject(id = R.id.upload_weike_image)
	private ImageView image;
	
	private Handler mHandler = new Handler();
	private FoxConfirmDialog dialog;
	private RemoteJob job;
	private HeaderView headerView;
	private AppContext app;
	private RemoteManager manager;
	/**
	 * Preview bitmap, also kept in AppContext through setTempBm. resertUploadStatus recycles it
	 * and clears that slot.
	 */
	private Bitmap bm;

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

		// Prefers the bitmap passed in the intent and stores it in AppContext. Without one, it
		// falls back to the copy stored there earlier, so the preview still shows.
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
		
		// Set to 0 when the screen opens. resertUploadStatus writes -1 on cancel or completion.
		app.setUploadWeikeState(0);
		
		dialog = new FoxConfirmDialog(this, 
											R.string.sys_exit_title, 
											R.string.upload_weike_cancel_warning);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				manager.deregisterRemoteObserver(UploadWeikeView.this);
				// job is set only once updateView has found a queued job; until then there is
				// nothing to delete.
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
	
	private void resertUploadStatus(){
		app.setUploadWeikeState(-1);
		
		
		// Takes the bitmap from AppContext rather than the field. It recycles the bitmap and
		// empties the slot, so a later launch without an intent bitmap shows no preview.
		bm = app.getTempBm();
		if (bm != null) {
			bm.recycle();
			app.setTempBm(null);
		}
	}
	
	private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View view) {
			// Handles no header button and returns false for every click.
			return false;
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			dialog.show();
		}
		
	};


	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes at once so the screen shows the current state even if no status change
		// arrives. This pairs with the deregistration in onPause.
		manager.registerRemoteObserver(UploadWeikeView.this);
		updateView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		manager.deregisterRemoteObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending mUpdateTimeTask so updateView cannot run after the screen is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	@Override
	public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
		// Removing before posting collapses a burst of status changes into one pending update. The
		// Handler was created with the activity, so updateView runs on the main thread.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.post(mUpdateTimeTask);
	}
	
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			updateView();
		}
	};
	
	private void updateView(){
		// Only the first returned job is shown. An empty list leaves every view as it was.
		List<RemoteJob> jobs = manager.getQueuedRemotes(0x01);
		if (jobs.size() != 0) {
			job = jobs.get(0x00);
			// Formats as "loaded/total", with both sizes passed through FileUtils.formatFileSize.
			countText.setText(new StringBuilder(String.valueOf(FileUtils.formatFileSize(job.getLoadedSize()))).
					append("/").append(FileUtils.formatFileSize(job.getClassFile().getSize())).toString());
			percentText.setText(new StringBuilder(String.valueOf(job.getProgress())).append("%").toString());
			progress.setProgress(job.getProgress());
			// Joins the resource name and suffix with a dot; for example, "lesson" and "mp4" give
			// "lesson.mp4".
			nameText.setText(
					new StringBuilder(String.valueOf(job.getClassFile().getResName())).
					append(".").
					append(job.getClassFile().getSuffix()).toString());
			
			// Only a progress of exactly 100 counts as finished.
			if (job.getProgress() == 100) {
				loadedView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				manager.deregisterRemoteObserver(UploadWeikeView.this);
				resertUploadStatus();
			}
		}
	}

}
