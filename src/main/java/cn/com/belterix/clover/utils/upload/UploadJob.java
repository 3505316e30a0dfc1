/*
 * Holds one upload's data item together with its progress, byte counts, cancel flag and service
 * start id, and relays lifecycle events to an optional listener. Progress is derived from loaded
 * and total bytes. When a manager is set, a change in whole percent is reported to its observers
 * as RUNNING.
 */
package cn.com.belterix.clover.utils.upload;

import android.app.Service;

import java.io.Serializable;

public class UploadJob<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Start id of the service command running this job; the provider passes it to stopSelf when it
     * resets.
     */
    private int mStartId;
    private int mProgress;
    private T t;
    private long mTotalSize;
    private long mLoadedSize;
    private UploadJobListener<T> mListener;
    private UploadManager<T> mManager;
    private Service service;
    /**
     * Set only by cancel and never cleared; polled by whatever drives the transfer.
     */
    private boolean isCancel;

    public int getStartId() {
        return mStartId;
    }

    public void setStartId(int startId) {
        this.mStartId = startId;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public T getUploadData() {
        return t;
    }

    public void setUploadData(T t) {
        this.t = t;
    }

    public void cancel() {
        isCancel = true;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public UploadJob(int startId, T t) {
        mStartId = startId;
        this.t = t;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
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

    public void setLoadedSize(long loadedSize) {
        this.mLoadedSize = loadedSize;
        int oldProgress = mProgress;
        // Integer percent with truncation: 512 of 2048 bytes gives 51200 / 2048 = 25. The total
        // size must be set first and be non-zero, or the long division throws ArithmeticException.
        mProgress = (int) (mLoadedSize * 100 / mTotalSize);
        // Only a change in the whole percent triggers a notification, so many ticks within one
        // percent stay silent.
        if (mProgress != oldProgress && mManager != null) {
            mManager.notifyObservers(t, OperatingStatus.RUNNING);
        }
    }

    public void setListener(UploadJobListener<T> lis) {
        mListener = lis;
    }

    public void notifyUpLoadStarted() {
        if (mListener != null) {
            mListener.uploadTaskStarted(this);
        }
        // Progress is reset after the listener runs, so the listener still sees the previous
        // value.
        setProgress(0);
    }

    public void notifyLoadEnded() {
        if (mListener != null) {
            mListener.uploadTaskEnded(this);
        }
        // Progress 100 marks the job complete; the provider's removeUploadJob uses it to choose
        // the completed list.
        setProgress(100);
    }

    public void notifyCanceled() {
        if (mListener != null) {
            mListener.uploadTaskCanceled(this);
        }
        setProgress(0);

    }

    public void notifyErr(Exception e) {
        if (mListener != null) {
            mListener.uploadTaskOccuredErr(this, e);
        }
    }

    /**
     * Runs the task synchronously on the caller's thread; a null task is ignored.
     */
    public void start(Runnable task) {
        if (task != null) {
            task.run();
        }
    }

}
