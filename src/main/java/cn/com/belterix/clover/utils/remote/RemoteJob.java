/*
 * Holds the state of one upload or download: its ClassFileDTO, action, byte counts, whole-percent
 * progress, cancel flag and the AsyncTask doing the work. The action string picks UploadTask or
 * DownloadTask each time getTask is called, and executeOnExecutor starts that new task. Progress
 * changes go to the observers of the app-wide RemoteManager. Start, end, cancel and error events
 * go to a single optional listener.
 */
package cn.com.belterix.clover.utils.remote;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.io.Serializable;
import java.util.concurrent.Executor;

public class RemoteJob implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Mode ids are compared with ClassFileDTO.getModelId to choose request headers, storage and
	 * filtering; RemoteProviderImpl keeps WEIKE_ID jobs only in memory.
	 */
	public static final int CLASS_FILE_MODE = 0;
	
	public static final int WEIKE_ID = 1;
	
	public static final int GROUP_FILE_MODE = 2;
	
	public static final int OPUS_ID = 3;
	
	public static final int RESOURCES_MODE = 4;
	
	public static final int OPUS_RESULT_ID = 5;
	
	public static final int ATTACH_MODE = 6;
	
	public static final int THIRD_PARTY_APK = 7;
	
	public static final int CHAT_FILE = 8;
	
	public static final int ONLINE_DISK_MODE = 9;
	
	public static final int ANNOUNCEMENT_FILE = 10;
	
	public static final int ENGLISH_FILE = 11;
	
	public static final int IFLYTEK_ONLINE_DISK_MODE = 12;
	
	public static final int MAIL_ATTACHMENT_FILE = 13;
	
	public static final int ONLINE_DISK_MODE_UPLOAD = 14;
	public static final int ONLINE_DISK_MODE_DOWN_SINGLE = 15;
	
	/**云盘-微课  **/
	public static final int CLOUD_WEIKE_MODE = 122;
	/**云盘-备课组  **/
	public static final int CLOUD_BEIKE_MODE = 121;
	
	/**
	 * These are compared with the action taken from the DTO; any other action leaves getTask
	 * returning the task it built before.
	 */
	public static final String ACTION_UPLOAD = "upload";
	
	public static final String ACTION_DOWNLOAD = "download";
	
	private ClassFileDTO classFile;
	
	private String uploadResult;
	
	private String mAction;
	
	private int mProgress;
	
	private int mStartId;
	
	private long mTotalSize;
	
	private long mLoadedSize;
	
	private RemoteJobListener  mListener;
	
	private RemoteManager mManager;
	
	/**
	 * DownloadTask reads this between chunks, so setting it stops a running copy even if the
	 * thread is not interrupted.
	 */
	private boolean isCancel;
	
	private AsyncTask<Object, Object, Void> mTask;
	
	public ClassFileTaskService service;

	public void setUploadResult(String uploadResult) {
		this.uploadResult = uploadResult;
	}

	public String getUploadResult() {
		return uploadResult;
	}
	
	/**
	 * Passing true flags the job and, unless the task has finished, cancels it with interruption;
	 * passing false only clears the flag.
	 */
	public void cancel(boolean bool) {
		this.isCancel = bool;
		if(bool) {
			if(mTask.getStatus() != AsyncTask.Status.FINISHED)
				mTask.cancel(true);
		}
	}
	
	public boolean isCancel() {
		return this.isCancel;
	}
	
	/**
	 * Each call builds a new task and replaces the stored one, so cancel acts on the task built
	 * most recently.
	 */
	public AsyncTask<Object, Object, Void> getTask() {
		if(ACTION_UPLOAD.equals(this.mAction)) {
			mTask = new UploadTask(this);
		}else if(ACTION_DOWNLOAD.equals(this.mAction)) {
			mTask = new DownloadTask(this);
		}
		return mTask;
	}
	
	public void executeOnExecutor(Executor exec, Object...params) {
		getTask().executeOnExecutor(exec, params);
	}
	
	public RemoteJob(int startId, ClassFileDTO classFile) {
		this.mStartId = startId;
		this.classFile = classFile;
		this.mAction = classFile.getAction();
		// Both constructors take the manager from AppContext, so the application instance must
		// exist before any job is built.
		mManager = AppContext.getInstance().getRemoteManager();
	}
	
	public RemoteJob(int startId, ClassFileDTO classFile,ClassFileTaskService service) {
		this.mStartId = startId;
		this.classFile = classFile;
		this.mAction = classFile.getAction();
		this.service =service;
		mManager = AppContext.getInstance().getRemoteManager();
	}

	public ClassFileDTO getClassFile() {
		return classFile;
	}

	public void setClassFile(ClassFileDTO classFile) {
		this.classFile = classFile;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
	}
	
	public long getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(long totalSize) {
		this.mTotalSize = totalSize;
	}

	public long getLoadedSize() {
		return mLoadedSize;
	}

	/**
	 * Recomputes the whole-percent progress and notifies observers only when that integer changes.
	 * With a total of 1000 bytes, going from 10 to 14 loaded stays at 1 percent and sends nothing.
	 * A zero total leaves progress unchanged.
	 */
	public void setLoadedSize(long loadedSize) {
		this.mLoadedSize = loadedSize;
		int old = this.mProgress;
		if(this.mTotalSize != 0)
			this.mProgress = (int)(this.mLoadedSize * 100 / this.mTotalSize);
		if(this.mProgress != old)
			mManager.notifyObservers(OperatingStatus.RUNNING);
	}

	public int getStartId() {
		return mStartId;
	}

	public void setStartId(int startId) {
		this.mStartId = startId;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public RemoteJobListener getListener() {
		return mListener;
	}

	public void setListener(RemoteJobListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Progress is reset after the listener runs, so the listener still sees the value from before
	 * the start.
	 */
	public void notifyLoadStarted() {
		if(mListener != null) {
			mListener.remoteTaskStarted(this);
		}
		this.mProgress = 0;
	}
	
	
	/**
	 * The listener runs before progress becomes 100, the value RemoteProviderImpl treats as
	 * completed.
	 */
	public void notifyLoadEnded() {
		if(mListener != null) {
			mListener.remoteTaskEnded(this);
		}
		this.mProgress = 100;
	}
	
	public void notifyCanceled() {
		if(mListener != null) {
			mListener.remoteTaskCanceled(this);
		}
		this.mProgress = 0;
	}

	/**
	 * Unlike the other notices, an error leaves progress as it was; RemoteProviderImpl.loadErro
	 * resets it.
	 */
	public void notifyErro() {
		if(mListener != null) {
			mListener.remoteTaskErro(this);
		}
	}

	public ClassFileTaskService getService() {
		return service;
	}

	public void setService(ClassFileTaskService service) {
		this.service = service;
	}
	
}
