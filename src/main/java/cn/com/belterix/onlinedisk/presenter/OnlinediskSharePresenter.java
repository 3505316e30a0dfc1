/*
 * Drives the "my shares" screen. getListData loads a page of shared files and shareCancel
 * withdraws shares, each on its own background AsyncTask that calls OnlineDiskApi and reports to
 * an IOnlinediskView held weakly. Starting either operation cancels the still-running task of the
 * same kind first, and clearTasks cancels both of them.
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
 * 我的分享
 */
public class OnlinediskSharePresenter {
    
    /**
     * The view is held weakly, so every callback fetches it with get() and gives up if it has been
     * collected.
     */
    private WeakReference<IOnlinediskView> reference;
    
    /**
     * These fields hold the latest task of each kind, kept so that a repeat call or clearTasks can
     * cancel it.
     */
    private BaseTask<Void, OnlineDiskFileListResult> getDataTask;
    private BaseTask<Void, OnlineDiskMsgResult> shareCancelTask;
    private OnlineDiskApi api;
    
    public OnlinediskSharePresenter(IOnlinediskView mView) {
        this.reference = new WeakReference<>(mView);
        this.api = new OnlineDiskApiImpl();
    }
    
    /**
     * 获取我的分享列表
     * @param  pageNum
     * @param  limit  
     */
    public void getListData(final int pageNum, final int limit) {
        // cancel(true) interrupts the worker thread, and only a task in RUNNING state is
        // cancelled.
        if(getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
        }
        
        getDataTask = new BaseTask<Void, OnlineDiskFileListResult>() {

            @Override
            protected OnlineDiskFileListResult doInBackground(Void... params) {
                OnlineDiskFileListResult result = null;
                try {
                    result = api.getShareFileList(pageNum, limit);
                } catch (Exception e) {
                    // Any exception becomes an HttpConnectException published as progress, and
                    // null is returned as the result.
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }};
        // The page number travels with the listener, so its callback can choose between refresh
        // and append.
        getDataTask.setTaskListener(new GetDataTaskListener(pageNum));
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 取消分享
     * @param  fileIds
     * @param  folderId  
     */
    public void shareCancel(final String fileIds, final String folderId) {
        if(shareCancelTask != null && shareCancelTask.getStatus() == AsyncTask.Status.RUNNING) {
            shareCancelTask.cancel(true);
        }
        
        shareCancelTask = new BaseTask<Void, OnlineDiskMsgResult>() {

            @Override
            protected OnlineDiskMsgResult doInBackground(Void... params) {
                OnlineDiskMsgResult result = null;
                try {
                    // fileIds and folderId are both handed to the API as given, and neither is
                    // checked here.
                    result = api.shareCancel(fileIds, folderId);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        shareCancelTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskMsgResult>() {

            @Override
            public void onSuccess(OnlineDiskMsgResult result) {
                IOnlinediskView view = reference.get();
                if(view == null) return;
                // No status check is made here, unlike the recycle presenter's operations: the
                // message is shown as a success whatever status the result carries.
                view.operateSuccess(result.getMsg());
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                IOnlinediskView view = reference.get();
                if(view == null) return;
                // The exception is dropped, and the view receives null.
                view.operateFailed(null);
            }
        });
        shareCancelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 清除所有异步任务
     */
    public void clearTasks() {
        if(getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
        }
        
        // Only a running cancel-share task is stopped; a finished one is left in the field.
        if(shareCancelTask != null && shareCancelTask.getStatus() == AsyncTask.Status.RUNNING) {
            shareCancelTask.cancel(true);
        }
        
    }
    
    private class GetDataTaskListener implements BaseTask.TaskListener<OnlineDiskFileListResult>{
        
        int page;
        
        public GetDataTaskListener(int page) {
            this.page = page;
        }

        @Override
        public void onSuccess(OnlineDiskFileListResult result) {
            IOnlinediskView view = reference.get();
            if(view == null) return;
            // Page 1 refreshes the list and every other page number appends to it; for example,
            // pageNum 3 goes to loadMore.
            if(page == 1) {
                // The result is not checked for null.
                view.refreash(result);
            } else {
                view.loadMore(result);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            IOnlinediskView view = reference.get();
            if(view == null) return;
            // List failures go to showError rather than operateFailed.
            view.showError();
        }
    }

}
