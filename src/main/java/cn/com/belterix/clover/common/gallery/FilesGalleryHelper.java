/*
 * Binds gallery pages for shared files. Type 1 items are drawn as images by the superclass. Types
 * 3, 4 (folder) and 99 get a file card with name, size, icon, progress bar and one button. The
 * button starts a model-8 download through the RemoteManager, tracks it, and turns into a preview
 * button once the file is on disk; folders arrive as zips and are unpacked first. Status
 * notifications through onRemoteStatusChanged schedule a refresh on the handler, which re-reads
 * the job list and updates the card.
 */
package cn.com.belterix.clover.common.gallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.ZipUtils;

import com.lidroid.xutils.db.DbManager;
import com.tools.FileUtils;

import java.io.FileNotFoundException;
import java.util.List;

public class FilesGalleryHelper extends CommenGalleryHelper implements RemotoObserver {

	/**
	 * Bound to the Looper of the thread that constructs the helper; refreshes, toasts and the
	 * post-unzip update all run through it.
	 */
	private Handler handler = new Handler();
	private AppContext app;
	private ProgressBar progress;
	private Button btn;
	/**
	 * curParam, progress, btn and isFolder describe only the most recently shown item, and every
	 * click, refresh and background task below acts on whatever they hold when it runs.
	 */
	private GalleryParam curParam;
	private boolean isFolder;

	public FilesGalleryHelper() {
		app = AppContext.getInstance();
	}

	@Override
	public void showGalleryItem(View v, GalleryParam param) {

		curParam = param;

		// Drops a refresh queued for the previous item; the next status change queues a new one.
		handler.removeCallbacks(mUpdateRun);
		isFolder = param.getType() == 4;

		// Type 1 goes to the image path, while 3, 4 and 99 get the file card; any other type
		// leaves the view untouched.
		if (param.getType() == 1) {
			super.showGalleryItem(v, param);
		} else if (param.getType() == 3
				|| isFolder || param.getType() == 99) {
			progress = (ProgressBar) v.findViewById(R.id.progress);
			TextView fileNameTv = (TextView) v.findViewById(R.id.fileName);
			TextView fileSizeTv = (TextView) v.findViewById(R.id.fileSize);
			ImageView fileIcon = (ImageView) v.findViewById(R.id.fileIcon);
			View playIcon = v.findViewById(R.id.play);
			btn = (Button) v.findViewById(R.id.btn);
			fileNameTv.setText(param.getName());
			if (isFolder) {
				fileIcon.setImageResource(R.drawable.icon_file_folder);
			} else if (!TextUtils.isEmpty(param.getThumbUrl())) {
				app.getBitmapManager().displayImage(param.getThumbUrl(), fileIcon);
				playIcon.setVisibility(View.VISIBLE);
			} else {
				fileIcon.setImageBitmap(UIhelper.getFileBm(app,
						FileUtils.getExt(param.getName())));
			}
			fileSizeTv.setText(FileUtils.formatFileSize(param.getSize()));

			// The file is not on disk, so this item's job is looked up among queued and completed
			// jobs of model 8, the model createDownloadTask submits with.
			if (!FileUtils.isFileExist(param.getFilePath())) {
				boolean isInQ = false;
				List<RemoteJob> mJobs = app.getRemoteManager()
						.getQueuedRemotes(8);
				mJobs.addAll(app.getRemoteManager().getCompletedRemotes(
						8));
				for (RemoteJob job : mJobs) {
					if (!curParam.getId().equals(job.getClassFile().getId())) {
						continue;
					}
					isInQ = true;
					// A job at 100 is done, but a folder is unzipped first and reaches FINISHED
					// only if that succeeds. Below 100, for example 42, the bar shows 42 and the
					// button hides.
					if (job.getProgress() == 100) {
						if (isFolder) {
							unZipFile();
						} else {
							updateView(OperatingStatus.FINISHED);
						}
					} else {
						progress.setProgress(job.getProgress());
						updateView(OperatingStatus.RUNNING);
					}
					break;
				}
				// No job exists for this item yet, so the download button is offered.
				if (!isInQ)
					updateView(OperatingStatus.PENDING);
			} else {
				updateView(OperatingStatus.FINISHED);
			}
		}

	}

	/**
	 * Sets the button and bar for one status using the btn and progress fields, so it needs a
	 * prior file-card bind in showGalleryItem.
	 */
	private void updateView(OperatingStatus status) {
		switch (status) {
		case PENDING:
			btn.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			// The click swaps the button for the bar at once, before any status notification
			// arrives.
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btn.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					createDownloadTask(curParam);
				}
			});
			break;
		case RUNNING:
			progress.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			btn.setOnClickListener(null);
			break;
		case FINISHED:
			// Records the local path on the message row whose uuid equals this item's id. This
			// runs every time a finished item is shown or refreshed.
			SQLiteDatabase db = DbManager.getChatDbUtils(app).getDatabase();
			db.execSQL("update t_message set localPath = ? where uuid = ?;",
					new Object[] { curParam.getFilePath(), curParam.getId() });
			progress.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			btn.setText(R.string.preview_title);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Folders open a folder preview; other files go to FileUtils.openFile. A
					// missing file offers a re-download, and having no app to open it gives a
					// warning toast naming the file.
					if (isFolder) {
						UIhelper.startFolderPreview(v.getContext(),
								curParam.getFilePath());
					} else {
						try {
							FileUtils.openFile(curParam.getFilePath(),
									v.getContext());
						} catch (FileNotFoundException e) {
							showDialog(v.getContext(), app.getString(R.string.reload_file_tips));
						} catch (ActivityNotFoundException e) {
							FoxToast.showWarning(app,
									app.getString(R.string.the_file_not_open, curParam.getName()), Toast.LENGTH_LONG);
						}
					}

				}
			});
			break;
		}

	}

	/**
	 * The positive button downloads curParam again, as read at click time. The negative button
	 * gets a null listener, and a touch outside dismisses the dialog.
	 */
	private void showDialog(final Context cxt, String msg) {
		final FoxConfirmDialog foxDialog = new FoxConfirmDialog(cxt,
				cxt.getString(R.string.notice_msg), msg);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				createDownloadTask(curParam);

			}
		});

		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();

	}

	/**
	 * Builds a model-8 download request. Save path and name are joined with no separator added, so
	 * path P and name "a.pdf" give P + "a.pdf". That path is written back into param, so later
	 * existence checks and the database update use it.
	 */
	private void createDownloadTask(GalleryParam param) {
		ClassFileDTO classFileDTO = new ClassFileDTO();
		classFileDTO.setId(param.getId());
		classFileDTO.setSuffix(FileUtils.getExt(param.getName()));
		classFileDTO.setUrl(param.getUrl());
		classFileDTO.setSavePath(Constants.buildFilePath());
		classFileDTO.setSaveName(param.getName());
		param.setFilePath(classFileDTO.getSavePath()
				+ classFileDTO.getSaveName());
		classFileDTO.setAction("download");
		classFileDTO.setModelId(8);
		app.getRemoteManager().remoteLoad(classFileDTO);
	}

	@Override
	public void onRemoteStatusChanged(RemoteManager manager,
			final OperatingStatus status) {
		// Ignores notifications before any item is shown and while an image item is current.
		if (curParam != null && curParam.getType() != 1) {
			if (status == OperatingStatus.ERRED) {
				List<RemoteJob> mJobs = manager.getQueuedRemotes(8);
				// Model 8 jobs run one at a time in queue order, so the failed one is the first
				// queued job of model 8 not yet cancelled; it is removed on error.
				for (RemoteJob job : mJobs) {
					if (!job.isCancel()) {
						manager.deleteRemote(job);
						break;
					}
				}
				// The warning toast is posted to the handler's thread instead of being shown on
				// the calling thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						FoxToast.showWarning(app, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
					}
				});
				
			} else {
				// Each non-error change cancels the pending refresh and schedules one 500 ms
				// later. A burst of notifications 100 ms apart therefore yields a single refresh
				// 500 ms after the last.
				handler.removeCallbacks(mUpdateRun);
				handler.postDelayed(mUpdateRun, 500);
			}
		}

	}

	/**
	 * Repeats showGalleryItem's job lookup for curParam as read when it runs. Unlike that lookup,
	 * a job at 100 goes straight to FINISHED without unzipping, and finding no job leaves the card
	 * as it is.
	 */
	private Runnable mUpdateRun = new Runnable() {

		public void run() {
			List<RemoteJob> mJobs = app.getRemoteManager().getQueuedRemotes(
					8);
			mJobs.addAll(app.getRemoteManager().getCompletedRemotes(
					8));
			for (RemoteJob job : mJobs) {
				if (curParam.getId().equals(job.getClassFile().getId())) {
					if (job.getProgress() == 100) {
						updateView(OperatingStatus.FINISHED);
					} else {
						progress.setProgress(job.getProgress());
						updateView(OperatingStatus.RUNNING);
					}
					break;
				}
			}

		}
	};

	/**
	 * Unzips on the app's executor: name + ".zip" in the build file path is unpacked into a
	 * directory named by the bare name, so "docs.zip" becomes "docs". curParam is read when the
	 * task runs. Only on success is the zip deleted and FINISHED posted back to the handler; a
	 * failed unzip changes nothing on screen.
	 */
	private void unZipFile() {
		AppContext.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				final String filePath = Constants.buildFilePath();
				String srcFileFullPath = filePath
						+ curParam.getName() + ".zip";
				String desFileFullPath = filePath
						+ curParam.getName();
				boolean flag = ZipUtils.unZip(
						srcFileFullPath, desFileFullPath);
				if (flag) {
					FileUtils.deleteDir(srcFileFullPath);
					handler.post(new Runnable() {

						@Override
						public void run() {
							updateView(OperatingStatus.FINISHED);
						}
					});

				}
			}
		});
	}
}
