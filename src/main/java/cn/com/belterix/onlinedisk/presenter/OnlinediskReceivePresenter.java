/*
 * Runs the received-files listing and deletion in the background for a view, with the same pattern
 * as the personal-files presenter. Each call cancels a still-running task of its kind, starts a
 * new BaseTask on the thread pool, and a listener maps the result to view callbacks. Every
 * callback here first reads the weakly held view and does nothing if it has been cleared.
 */
package cn.com.belterix.onlinedisk.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.onlinedisk.api.OnlineDiskApi;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.bean.OnlineDiskMsgResult;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskView;

import java.lang.ref.WeakReference;

public class OnlinediskReceivePresenter {

	private WeakReference<IOnlinediskView> reference;
	private OnlineDiskApi api;
	private BaseTask<Void, OnlineDiskFileListResult> getDataTask;
	private BaseTask<Void, OnlineDiskMsgResult> deleteFileTask;

	public OnlinediskReceivePresenter(IOnlinediskView mView) {
		reference = new WeakReference<IOnlinediskView>(mView);
		api = new OnlineDiskApiImpl();
	}

	/**
	 * Page 1 makes the view refresh its list; any other page number appends through loadMore.
	 */
	public void getListData(final int pageNum, final int limit) {
		if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, OnlineDiskFileListResult>() {

			@Override
			protected OnlineDiskFileListResult doInBackground(Void... params) {
				OnlineDiskFileListResult result = null;
				try {
					result = api.getReceiveFileList(pageNum, limit);
				} catch (Exception e) {
					// The exception message is published as an HttpConnectException progress
					// value, and the task returns null.
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};

		getDataTask.setTaskListener(new GetDataTaskListener(pageNum));
		getDataTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR,
				new Void[] {});

	}

	private class GetDataTaskListener
			implements
				BaseTask.TaskListener<OnlineDiskFileListResult> {
		int page = 0;

		public GetDataTaskListener(int page) {
			this.page = page;
		}

		@Override
		public void onSuccess(OnlineDiskFileListResult result) {
			IOnlinediskView view = reference.get();
			// The weakly held view may already have been collected; the result is then dropped.
			if (view == null) {
				return;
			}
			if (page == 1) {
				view.refreash(result);
			} else {
				view.loadMore(result);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			IOnlinediskView view = reference.get();
			if (view != null) {
				view.showError();
			}
		}

	}

	public void deleteFile(final String fileIds, final String folderIds) {
		if (deleteFileTask != null && deleteFileTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteFileTask.cancel(true);
		}
		deleteFileTask = new BaseTask<Void, OnlineDiskMsgResult>() {

			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result = null;
				try {
					// Files and folders go out in a single request, so one status covers both.
					result = api.deleteFileFromMyReceive(fileIds, folderIds);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};
		deleteFileTask
				.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

					@Override
					public void onSuccess(OnlineDiskMsgResult result) {
						if ("1".equals(result.getStatus())) {
							IOnlinediskView view = reference.get();
							if (view != null) {
								// Always reports kind 0 here, whatever ids were given.
								view.deleteSuccess(result.getMsg(),0);
							}
						}
					}

					@Override
					public void onFailed(HttpConnectException exception) {
						IOnlinediskView view = reference.get();
						if (view != null) {
							view.operateFailed(null);
						}
					}
				});
		deleteFileTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	/**
	 * Cancels whichever of the two tasks is still RUNNING.
	 */
	public void clearTasks() {
		if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		if (deleteFileTask != null && deleteFileTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteFileTask.cancel(true);
		}
	}
}
