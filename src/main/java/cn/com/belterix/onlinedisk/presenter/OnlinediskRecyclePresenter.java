/*
 * Drives the online disk's recycle bin screen. Each public method starts one background AsyncTask
 * that calls OnlineDiskApi, and the results go to an IOnlinediskView that the presenter holds only
 * weakly. There is one task field for each operation (list, clear, recover and remove). Starting
 * an operation first cancels the still-running task of the same kind, so this presenter has at
 * most one of each in flight. Listener callbacks do nothing once the view has been collected, and
 * clearTasks cancels whichever of the four tasks is still running.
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

/**
 * 网盘回收站
 */
public class OnlinediskRecyclePresenter {

    /**
     * Weak, so the presenter does not keep the view alive; every callback reads it with get() and
     * returns early when it is null.
     */
    private WeakReference<IOnlinediskView> reference;
    
    /**
     * Each task field holds the latest task of its kind, so a repeat call or clearTasks can find
     * it and cancel it.
     */
    private BaseTask<Void, OnlineDiskFileListResult> getDataTask;
    private BaseTask<Void, OnlineDiskMsgResult> clearRecyclerTask;
    private BaseTask<Void, OnlineDiskMsgResult> recoverRecyclerTask;
    private BaseTask<Void, OnlineDiskMsgResult> removeRecyclerTask;
    /**
     * One API instance is created in the constructor, and the background threads of all four task
     * kinds share it.
     */
    private OnlineDiskApi api;
    
    public OnlinediskRecyclePresenter(IOnlinediskView mView) {
        this.reference = new WeakReference<>(mView);
        this.api = new OnlineDiskApiImpl();
    }
    
    /**
     * 查询回收站数据
     */
    public void getListData(final int pageNum, final int limit) {
        // Cancelling with true interrupts the worker thread, and only a RUNNING task is touched. A
        // PENDING or FINISHED task in the field is simply replaced.
        if(getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
        }
        
        getDataTask = new BaseTask<Void, OnlineDiskFileListResult>() {

            @Override
            protected OnlineDiskFileListResult doInBackground(Void... params) {
                OnlineDiskFileListResult result = null;
                try {
                    // pageNum and limit are final captures, so the background thread uses the
                    // values of this particular call.
                    result = api.getRecyclerFileList(pageNum, limit);
                } catch (Exception e) {
                    // Any exception, not only a network one, is wrapped as an HttpConnectException
                    // and published as progress. The method then returns the result, which is
                    // still null.
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }};
        // The listener keeps pageNum, so its callback can tell the first page from a later one.
        getDataTask.setTaskListener(new GetDataTaskListener(pageNum));
        // THREAD_POOL_EXECUTOR runs this task in parallel with the other operations' tasks instead
        // of queuing it behind them on AsyncTask's serial executor.
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 清空回收站
     */
    public void clearRecycler() {
        if(clearRecyclerTask != null && clearRecyclerTask.getStatus() == AsyncTask.Status.RUNNING) {
            clearRecyclerTask.cancel(true);
        }
        
        clearRecyclerTask = new BaseTask<Void, OnlineDiskMsgResult>() {

            @Override
            protected OnlineDiskMsgResult doInBackground(Void... params) {
                OnlineDiskMsgResult result = null;
                try {
                    result = api.clearRecycler();
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        clearRecyclerTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

            @Override
            public void onSuccess(OnlineDiskMsgResult result) {
                IOnlinediskView view = reference.get();
                if(view == null) return;
                // Only status "1" counts as success, and for any other status the view gets no
                // call. Clearing reports through deleteSuccess with 0 as the second argument,
                // while recover and remove call operateSuccess.
                if(result.getStatus().equals("1"))
                    view.deleteSuccess(result.getMsg(), 0);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                IOnlinediskView view = reference.get();
                if(view == null) return;
                // The exception is not passed on, and the view receives null.
                view.operateFailed(null);
            }
        });
        clearRecyclerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 回收站还原文件
     */
    public void recoverRecyclerFile(final String fileIds) {
        // This uses the same cancel-then-restart pattern as the list task. fileIds goes to the API
        // unchanged, so its format is whatever recoverRecyclerFile accepts.
        if(recoverRecyclerTask != null && recoverRecyclerTask.getStatus() == AsyncTask.Status.RUNNING) {
            recoverRecyclerTask.cancel(true);
        }
        
        recoverRecyclerTask = new BaseTask<Void, OnlineDiskMsgResult>() {

            @Override
            protected OnlineDiskMsgResult doInBackground(Void... params) {
                OnlineDiskMsgResult result = null;
                try {
                    result = api.recoverRecyclerFile(fileIds);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        recoverRecyclerTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

            @Override
            public void onSuccess(OnlineDiskMsgResult result) {
                IOnlinediskView view = reference.get();
                if(view == null) return;
                if(result.getStatus().equals("1"))
                    view.operateSuccess(result.getMsg());
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                IOnlinediskView view = reference.get();
                if(view == null) return;
                view.operateFailed(null);
            }
        });
        recoverRecyclerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 删除回收站文件
     */
    public void removeRecyclerFile(final String fileIds) {
        // A running remove is cancelled before the new one starts. fileIds is passed through
        // unchecked, as in recover.
        if(removeRecyclerTask != null && removeRecyclerTask.getStatus() == AsyncTask.Status.RUNNING) {
            removeRecyclerTask.cancel(true);
        }
        
        removeRecyclerTask = new BaseTask<Void, OnlineDiskMsgResult>() {

            @Override
            protected OnlineDiskMsgResult doInBackground(Void... params) {
                OnlineDiskMsgResult result = null;
                try {
                    result = api.removeRecyclerFile(fileIds);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        removeRecyclerTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

            @Override
            public void onSuccess(OnlineDiskMsgResult result) {
                IOnlinediskView view = reference.get();
                if(view == null) return;
                // As with recover, the view is notified only for status "1".
                if(result.getStatus().equals("1"))
                    view.operateSuccess(result.getMsg());
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                IOnlinediskView view = reference.get();
                if(view == null) return;
                view.operateFailed(null);
            }
        });
        removeRecyclerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 清除所有异步任务
     */
    public void clearTasks() {
        // Each field is checked on its own, so a null field or a task that is not running is
        // skipped without touching the others.
        if(getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
        }
        
        if(clearRecyclerTask != null && clearRecyclerTask.getStatus() == AsyncTask.Status.RUNNING) {
            clearRecyclerTask.cancel(true);
        }
        
        if(recoverRecyclerTask != null && recoverRecyclerTask.getStatus() == AsyncTask.Status.RUNNING) {
            recoverRecyclerTask.cancel(true);
        }
        
        if(removeRecyclerTask != null && removeRecyclerTask.getStatus() == AsyncTask.Status.RUNNING) {
            removeRecyclerTask.cancel(true);
        }
        
    }
    
    /**
     * One listener is created per list request, and the page it stores decides whether the view
     * replaces its list or appends to it.
     */
    private class GetDataTaskListener implements BaseTask.TaskListener<OnlineDiskFileListResult>{
        
        int page;
        
        public GetDataTaskListener(int page) {
            this.page = page;
        }

        @Override
        public void onSuccess(OnlineDiskFileListResult result) {
            IOnlinediskView view = reference.get();
            if(view == null) return;
            // Page 1 replaces the list through refreash, and any other page number, including 0 or
            // a negative one, is appended through loadMore. For example, getListData(1, 20)
            // refreshes and getListData(2, 20) appends.
            if(page == 1) {
                // Not guarded against a null result.
                view.refreash(result);
            } else {
                view.loadMore(result);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            IOnlinediskView view = reference.get();
            if(view == null) return;
            // List failures go to showError, not to operateFailed as the file operations' failures
            // do.
            view.showError();
        }
    }

}
