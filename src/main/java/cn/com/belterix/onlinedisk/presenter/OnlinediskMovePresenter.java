/*
 * Runs online-disk API calls off the main thread and reports each outcome to a view held only
 * through a weak reference. Every public operation follows the same path: cancel its own previous
 * task if that task is still running, build a new BaseTask whose background step calls the API,
 * attach a listener that turns the result into a view callback, then start it on AsyncTask's
 * thread pool. The four task fields are the only shared state, and each keeps just the latest task
 * of its kind. clearTasks cancels whichever of those are still running. For message results, a
 * status of "1" is what counts as success.
 */
package cn.com.belterix.onlinedisk.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.onlinedisk.api.OnlineDiskApi;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.bean.OnlineDiskMsgResult;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskMoveView;

import java.lang.ref.WeakReference;

public class OnlinediskMovePresenter {

    private OnlineDiskApi api;

    /**
     * A weak reference lets the view be garbage collected even while a task still holds this
     * presenter.
     */
    private WeakReference<IOnlinediskMoveView> reference;

    /**
     * Each task field keeps only the most recent task of its kind, so starting a new one drops the
     * handle to the old one.
     */
    private BaseTask<Void, OnlineDiskFileListResult> getDataTask;

    private BaseTask<Void, OnlineDiskMsgResult> newFolderTask;

    private BaseTask<Void, OnlineDiskMsgResult> saveFileTask;

    private BaseTask<Void, OnlineDiskMsgResult> fileOperateTask;

    /**
     * The API object is created once here and shared by all four kinds of task.
     */
    public OnlinediskMovePresenter(IOnlinediskMoveView mView) {
        this.reference = new WeakReference<>(mView);
        api = new OnlineDiskApiImpl();
    }

    /**
     * Loads one page of a folder's contents; the page number also decides whether the view
     * replaces or extends its list.
     */
    public void getAllFileList(final String parentId, final int pageNum, final int limit) {
        // Only a RUNNING task is cancelled; cancel(true) also asks AsyncTask to interrupt the
        // worker thread, so a stale page load cannot overwrite a newer one.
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
                    // On any exception the result stays null, and the error is passed on through
                    // publishProgress, wrapped as an HttpConnectException carrying only the
                    // original message.
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        // The listener records pageNum now, so its callback still knows which page this task asked
        // for.
        getDataTask.setTaskListener(new GetDataTaskListener(pageNum));
        // The thread pool executor lets this task run alongside the other kinds, rather than
        // queueing behind them as on the serial executor.
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates a folder under parentId, using the same cancel, build and start steps as the other
     * operations.
     */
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
        newFolderTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

            @Override
            public void onSuccess(OnlineDiskMsgResult result) {
                // Only status "1" reaches the view; any other status produces no callback from
                // this listener.
                if ("1".equals(result.getStatus())) {
                    reference.get().operateSuccess(result.getMsg());
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                reference.get().operateFailed(null);
            }
        });
        newFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the file id and folder id strings, together with a target folder id, to the API in a
     * single call.
     */
    public void saveFile(final String fileIds, final String folderIds, final String folderId) {
        if (saveFileTask != null && saveFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveFileTask.cancel(true);
        }
        saveFileTask = new BaseTask<Void, OnlineDiskMsgResult>() {

            @Override
            protected OnlineDiskMsgResult doInBackground(Void... params) {
                OnlineDiskMsgResult result = null;
                try {
                    result = api.saveFileToOnlineDisk(fileIds, folderIds, folderId);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        saveFileTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

            @Override
            public void onSuccess(OnlineDiskMsgResult result) {
                // Only status "1" counts as a success. Any other status is reported as a failure.
                if ("1".equals(result.getStatus())) {
                    reference.get().onSavefileSuccess(result.getMsg());
                } else {
                    reference.get().operateFailed(result.getMsg());
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                reference.get().operateFailed(null);
            }
        });
        saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Applies an operation of the given object type from srcId to targetId.
     */
    public void fileOperate(final String objectType, final String srcId, final String targetId) {
        if (fileOperateTask != null && fileOperateTask.getStatus() == AsyncTask.Status.RUNNING) {
            fileOperateTask.cancel(true);
        }
        fileOperateTask = new BaseTask<Void, OnlineDiskMsgResult>() {

            @Override
            protected OnlineDiskMsgResult doInBackground(Void... params) {
                OnlineDiskMsgResult result = null;
                try {
                    // The first argument to the API call is always an empty string here.
                    result = api.fileOperate("", objectType, srcId, targetId);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        fileOperateTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

            @Override
            public void onSuccess(OnlineDiskMsgResult result) {
                if ("1".equals(result.getStatus())) {
                    reference.get().onFileOperateSuccess(result.getMsg());
                } else {
                    reference.get().operateFailed(result.getMsg());
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                reference.get().operateFailed(null);
            }
        });
        fileOperateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels every task that is still running; tasks that are finished or were never created are
     * skipped.
     */
    public void clearTasks() {
        if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
        }
        if (newFolderTask != null && newFolderTask.getStatus() == AsyncTask.Status.RUNNING) {
            newFolderTask.cancel(true);
        }
        if (saveFileTask != null && saveFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveFileTask.cancel(true);
        }
        if (fileOperateTask != null && fileOperateTask.getStatus() == AsyncTask.Status.RUNNING) {
            fileOperateTask.cancel(true);
        }
    }

    /**
     * Chooses between replacing and extending the view's list, based on the page number captured
     * when the task was created.
     */
    private class GetDataTaskListener implements BaseTask.TaskListener<OnlineDiskFileListResult> {

        private int pageNum;

        public GetDataTaskListener(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public void onSuccess(OnlineDiskFileListResult result) {
            // Page 1 replaces the list through refreash, while any other page, such as 3, is
            // appended through loadMore.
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

}
