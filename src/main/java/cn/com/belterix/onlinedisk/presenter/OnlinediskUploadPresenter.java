/*
 * Fetches the online disk's space information in the background and passes it to an
 * IOnlinediskUploadView held through a weak reference. getSpage starts the request, first
 * cancelling any request that is still running, and clearTasks cancels a running request.
 */
package cn.com.belterix.onlinedisk.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.onlinedisk.api.OnlineDiskApi;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskSpaceResult;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskUploadView;

import java.lang.ref.WeakReference;

public class OnlinediskUploadPresenter {

    private BaseTask<Void, OnlineDiskSpaceResult> getSpageTask;

    private OnlineDiskApi api;
    private IOnlinediskUploadView mView;
    /**
     * Callbacks reach the view only through this weak reference, so the presenter does not keep
     * the view alive.
     */
    private WeakReference<IOnlinediskUploadView> reference;
    
    public OnlinediskUploadPresenter(IOnlinediskUploadView mView) {
        this.reference = new WeakReference<>(mView);
        this.api = new OnlineDiskApiImpl();
    }
    
    /**
     * 空间信息
     */
    public void getSpage() {
        // cancel(true) interrupts the worker thread, and only a RUNNING task is cancelled before
        // it is replaced.
        if(getSpageTask != null && getSpageTask.getStatus() == AsyncTask.Status.RUNNING) {
            getSpageTask.cancel(true);
        }
        
        getSpageTask = new BaseTask<Void, OnlineDiskSpaceResult>() {

            @Override
            protected OnlineDiskSpaceResult doInBackground(Void... params) {
                OnlineDiskSpaceResult result = null;
                try {
                    result = api.getSpace();
                } catch (Exception e) {
                    // Any exception is wrapped as an HttpConnectException and published as
                    // progress, and the method returns null.
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getSpageTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskSpaceResult>() {

            @Override
            public void onSuccess(OnlineDiskSpaceResult result) {
                // The view is called only when the result is non-null and the view still exists.
                // get() is called again for the call itself.
                if(result != null && reference.get() != null) {
                    reference.get().getSpaceSuccess(result);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                
            }
        });
        getSpageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 清除所有异步任务
     */
    public void clearTasks() {
        // This cancels the space request only if it is still running.
        if(getSpageTask != null && getSpageTask.getStatus() == AsyncTask.Status.RUNNING) {
            getSpageTask.cancel(true);
        }
        
    }
}
