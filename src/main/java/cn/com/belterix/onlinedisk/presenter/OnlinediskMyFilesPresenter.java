/*
 * Runs the online disk's personal-file operations in the background and reports the outcomes to a
 * view: listing a folder page, listing by type or by search, creating folders, sharing, deleting,
 * and renaming files and folders. Each public method first cancels a still-running task of its own
 * kind. It then builds a new BaseTask whose doInBackground calls one OnlineDiskApi method,
 * attaches a listener that turns the result into view callbacks, and starts the task on BaseTask's
 * thread pool executor. All listeners reach the view through one shared weak reference, and
 * clearTasks cancels whatever is still running.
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
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;

public class OnlinediskMyFilesPresenter {

	/**
	 * Held weakly, so the presenter does not keep the view reachable; every listener reads the
	 * view from here only when its callback runs.
	 */
	private WeakReference<IOnlinediskView> reference;
	private OnlineDiskApi api;
	/**
	 * There is one field per kind of request, each keeping the latest task so that a later call of
	 * the same method, or clearTasks, can cancel it.
	 */
	private BaseTask<Void, OnlineDiskFileListResult> getDataTask;
	private BaseTask<Void, OnlineDiskMsgResult> newFolderTask;
	private BaseTask<Void, OnlineDiskMsgResult> shareFileTask;
	private BaseTask<Void, OnlineDiskMsgResult> deletePersonalFileTask;
	private BaseTask<Void, OnlineDiskMsgResult> renameFolderTask;
	private BaseTask<Void, OnlineDiskMsgResult> renameFileTask;
	private BaseTask<Void, OnlineDiskFileListResult> getSearchDataTask;

	public OnlinediskMyFilesPresenter(IOnlinediskView mView) {
		reference = new WeakReference<IOnlinediskView>(mView);
		api = new OnlineDiskApiImpl();
	}

	/**
	 * Loads one page of the folder parentId; pageNum 1 makes the view refresh its list, and any
	 * other page makes it append.
	 */
	public void getAllFileList(final String parentId, final int pageNum,
			final int limit) {
		// Only a task in RUNNING state is cancelled, and cancel(true) also interrupts its worker
		// thread; the field is then overwritten with the new task either way.
		if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, OnlineDiskFileListResult>() {

			@Override
			protected OnlineDiskFileListResult doInBackground(Void... params) {
				OnlineDiskFileListResult result = null;
				try {
					result = api.getAllFileList(parentId, pageNum, limit);
				} catch (Exception e) {
					// On any exception, the message is wrapped in an HttpConnectException and
					// published as progress, and the task returns null as its result.
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};
		// The listener captures pageNum now, so each task's callback uses the page it was started
		// for, even if a later call starts another task.
		getDataTask.setTaskListener(new GetDataTaskListener(pageNum));
		getDataTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	public void newFolder(final String parentId, final String folderName) {
		if (newFolderTask != null && newFolderTask.getStatus() == AsyncTask.Status.RUNNING) {
			newFolderTask.cancel(true);
		}
		newFolderTask = new BaseTask<Void, OnlineDiskMsgResult>() {

			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result = null;
				try {
					result = api.newFolder(parentId, folderName);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};
		newFolderTask
				.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

					@Override
					public void onSuccess(OnlineDiskMsgResult result) {
						// Status "1" is the only value treated as success; any other status
						// produces no view callback at all.
						if ("1".equals(result.getStatus())) {
							reference.get().operateSuccess(result.getMsg());
						}
					}

					@Override
					public void onFailed(HttpConnectException exception) {
						// The exception is not passed on; the view always receives operateFailed
						// with a null argument.
						reference.get().operateFailed(null);
					}
				});
		newFolderTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	public void shareFile(final String fileIds, final String folderIds,
			final String remark, final String shareUidJson) {
		if (shareFileTask != null && shareFileTask.getStatus() == AsyncTask.Status.RUNNING) {
			shareFileTask.cancel(true);
		}
		shareFileTask = new BaseTask<Void, OnlineDiskMsgResult>() {

			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result = null;
				try {
					// The argument order differs from this method's parameters: shareUidJson is
					// passed before remark.
					result = api.shareFile(fileIds, folderIds, shareUidJson,
							remark);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};
		shareFileTask
				.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

					@Override
					public void onSuccess(OnlineDiskMsgResult result) {

						// Like the other operations, only status "1" is reported as success.
						if ("1".equals(result.getStatus())) {
							reference.get().operateSuccess(result.getMsg());
						}
					}

					@Override
					public void onFailed(HttpConnectException exception) {
						reference.get().operateFailed(null);
					}
				});
		shareFileTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	/**
	 * Either id string may be empty; only the non-empty kinds are deleted, files first and then
	 * folders, and the two outcomes are merged into one status.
	 */
	public void deletePersonalFileOrFolders(final String fileIds,
			final String folderIds) {
		if (deletePersonalFileTask != null && deletePersonalFileTask.getStatus() == AsyncTask.Status.RUNNING) {
			deletePersonalFileTask.cancel(true);
		}
		deletePersonalFileTask = new BaseTask<Void, OnlineDiskMsgResult>() {

			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result_file = null;
				OnlineDiskMsgResult result_folder = null;
				// If deleteFiles throws, deleteFolders is never reached, so result_folder stays
				// null and the merged status becomes "0".
				try {
					if (StringUtils.isNotEmpty(fileIds)) {
						result_file = api.deleteFiles(fileIds, 0);
					}
					if (StringUtils.isNotEmpty(folderIds)) {
						result_folder = api.deleteFolders(folderIds);
					}

				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				// a missing result (request failed or not sent) counts as failure
				OnlineDiskMsgResult result = new OnlineDiskMsgResult();
				// Every request that was needed must have returned "1". With fileIds "a" and
				// folderIds "b", both results must be "1". With fileIds "a" and folderIds empty,
				// only the file result counts. With both empty, no request is made and the status
				// is "0".
				if (StringUtils.isNotEmpty(fileIds)) {
					if (StringUtils.isNotEmpty(folderIds)) {
						if (result_file != null && "1".equals(result_file.getStatus())
								&& result_folder != null && "1".equals(result_folder.getStatus())) {
							result.setStatus("1");
						} else {
							result.setStatus("0");
						}
					} else {
						if (result_file != null && "1".equals(result_file.getStatus())) {
							result.setStatus("1");
						} else {
							result.setStatus("0");
						}
					}
				} else {
					if (result_folder != null && "1".equals(result_folder.getStatus())) {
						result.setStatus("1");
					} else {
						result.setStatus("0");
					}
				}
				return result;
			}

		};
		deletePersonalFileTask
				.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

					@Override
					public void onSuccess(OnlineDiskMsgResult result) {
						if ("1".equals(result.getStatus())) {
							// The second argument tells the view which kind was deleted: 1
							// whenever any file id was given, even if folders were deleted too,
							// and 0 for folders only.
							if (StringUtils.isNotEmpty(fileIds)) {
								reference.get().deleteSuccess(result.getMsg(),1);
							} else {
								reference.get().deleteSuccess(result.getMsg(),0);
							}
						}
					}

					@Override
					public void onFailed(HttpConnectException exception) {
						reference.get().operateFailed(null);
					}
				});
		deletePersonalFileTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	public void renameFolder(final String folderId, final String folderName) {
		if (renameFolderTask != null && renameFolderTask.getStatus() == AsyncTask.Status.RUNNING) {
			renameFolderTask.cancel(true);
		}
		renameFolderTask = new BaseTask<Void, OnlineDiskMsgResult>() {

			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result = null;
				try {
					// Renaming follows the same pattern as newFolder: status "1" leads to
					// operateSuccess with the server message, and a failure leads to
					// operateFailed(null).
					result = api.renameFolder(folderId, folderName);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};
		renameFolderTask
				.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

					@Override
					public void onSuccess(OnlineDiskMsgResult result) {
						if ("1".equals(result.getStatus())) {
							reference.get().operateSuccess(result.getMsg());
						}
					}

					@Override
					public void onFailed(HttpConnectException exception) {
						reference.get().operateFailed(null);
					}
				});
		renameFolderTask.executeOnExecutor(
				BaseTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	public void renameFile(final String fileId, final String filename) {

		if (renameFileTask != null && renameFileTask.getStatus() == AsyncTask.Status.RUNNING) {
			renameFileTask.cancel(true);
		}
		renameFileTask = new BaseTask<Void, OnlineDiskMsgResult>() {

			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result = null;
				try {
					result = api.renameFile(fileId, filename);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};
		renameFileTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

					@Override
					public void onSuccess(OnlineDiskMsgResult result) {
						if ("1".equals(result.getStatus())) {
							reference.get().operateSuccess(result.getMsg());
						}
					}

					@Override
					public void onFailed(HttpConnectException exception) {
						reference.get().operateFailed(null);
					}
				});
		renameFileTask.executeOnExecutor(
				BaseTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	/**
	 * Serves both search and type filtering through one task field, so a search and a type listing
	 * cancel each other.
	 */
	public void getListData(final boolean isFromSearch, final boolean isSearch,
			final String searchParam, final int pageNum, final int limit,
			final String typeText) {

		if (getSearchDataTask != null && getSearchDataTask
				.getStatus() == AsyncTask.Status.RUNNING) {
			getSearchDataTask.cancel(true);
		}
		getSearchDataTask = new BaseTask<Void, OnlineDiskFileListResult>() {

			@Override
			protected OnlineDiskFileListResult doInBackground(Void... params) {
				OnlineDiskFileListResult result = null;
				try {
					// With isFromSearch true, the search runs only when isSearch is also true;
					// otherwise no request is made and the task returns null. With isFromSearch
					// false, files of typeText are listed and searchParam is ignored.
					if (isFromSearch) {
						if (isSearch) {
							result = api.searchFileList(searchParam, pageNum,
									limit);
						}
					} else {
						result = api.getFileListByType(typeText, pageNum, limit);
					}
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}

		};
		getSearchDataTask
				.setTaskListener(new GetSearchDataTaskListener(pageNum));
		getSearchDataTask.executeOnExecutor(
				BaseTask.THREAD_POOL_EXECUTOR, new Void[] {});

	}

	/**
	 * Applies the same page rule as GetDataTaskListener: page 1 replaces the list through
	 * refreash, any other page goes to loadMore, and failures go to showError.
	 */
	private class GetSearchDataTaskListener
			implements
				BaseTask.TaskListener<OnlineDiskFileListResult> {

		int page = 0;

		public GetSearchDataTaskListener(int page) {
			this.page = page;
		}

		@Override
		public void onSuccess(OnlineDiskFileListResult result) {

			if (page == 1) {
				reference.get().refreash(result);
			} else {
				reference.get().loadMore(result);
			}

		}

		@Override
		public void onFailed(HttpConnectException exception) {
			reference.get().showError();
		}

	}

	private class GetDataTaskListener
			implements
				BaseTask.TaskListener<OnlineDiskFileListResult> {

		private int pageNum = 0;

		public GetDataTaskListener(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public void onSuccess(OnlineDiskFileListResult result) {
			if (pageNum == 1) {
				reference.get().refreash(result);
			} else {
				reference.get().loadMore(result);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			reference.get().showError();
		}

	}

	/**
	 * Cancels each of the seven tasks that is still RUNNING; fields that are null, or whose tasks
	 * have finished, are left as they are.
	 */
	public void clearTasks() {
		if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		if (newFolderTask != null && newFolderTask.getStatus() == AsyncTask.Status.RUNNING) {
			newFolderTask.cancel(true);
		}
		if (shareFileTask != null && shareFileTask.getStatus() == AsyncTask.Status.RUNNING) {
			shareFileTask.cancel(true);
		}
		if (deletePersonalFileTask != null && deletePersonalFileTask
				.getStatus() == AsyncTask.Status.RUNNING) {
			deletePersonalFileTask.cancel(true);
		}
		if (renameFolderTask != null && renameFolderTask.getStatus() == AsyncTask.Status.RUNNING) {
			renameFolderTask.cancel(true);
		}
		if (renameFileTask != null && renameFileTask.getStatus() == AsyncTask.Status.RUNNING) {
			renameFileTask.cancel(true);
		}
		if (getSearchDataTask != null && getSearchDataTask
				.getStatus() == AsyncTask.Status.RUNNING) {
			getSearchDataTask.cancel(true);
		}
	}

}
