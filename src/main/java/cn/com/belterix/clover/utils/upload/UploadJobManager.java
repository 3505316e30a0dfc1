/*
 * Base for upload managers. It keeps the observer list and forwards every job query and deletion
 * to the provider that the subclass returns from getUploadJobProvider. Each call fetches the
 * provider again into mProvider, so a null provider yields null lists and a delete that does
 * nothing. notifyObservers is the fan-out point that providers and jobs use to report status
 * changes.
 */
package cn.com.belterix.clover.utils.upload;

import android.content.Context;

import java.util.ArrayList;

public abstract class UploadJobManager<T> implements UploadManager<T> {

    /**
     * Observers are kept in registration order; duplicates are kept, and each copy is notified.
     */
    protected ArrayList<UploadObserver<T>> mObservers;
    protected UploadProvider<T> mProvider;
    protected Context mContext;

    public UploadJobManager(Context context) {

        mContext = context;
        mObservers = new ArrayList<UploadObserver<T>>();
    }

    /**
     * Returns the provider's list, or null when there is no provider.
     */
    @Override
    public ArrayList<UploadJob<T>> getAllUploadJobs() {

        mProvider = getUploadJobProvider();
        if (mProvider != null) {
            return mProvider.getAllUploadJobs();
        }

        return null;
    }

    @Override
    public ArrayList<UploadJob<T>> getCompletedUploadJobs() {
        mProvider = getUploadJobProvider();

        // Like the other list getters, this one returns the provider's list.
        return mProvider != null ? mProvider.getCompletedUploadJobs() : null;
    }

    /**
     * Returns the provider's list, or null when there is no provider.
     */
    @Override
    public ArrayList<UploadJob<T>> getQueuedUploadJobs() {

        mProvider = getUploadJobProvider();
        if (mProvider != null) {
            return mProvider.getQueuedUploadJobs();
        }
        return null;
    }

    /**
     * Returns the provider's list, or null when there is no provider.
     */
    @Override
    public ArrayList<UploadJob<T>> getUploadFailedJobs() {
        mProvider = getUploadJobProvider();
        if (mProvider != null) {
            return mProvider.getUploadFailedJobs();
        }
        return null;
    }

    @Override
    public abstract UploadProvider<T> getUploadJobProvider();

    @Override
    public abstract void upload(T t);

    @Override
    public void deleteUploadJob(UploadJob<T> job) {
        mProvider = getUploadJobProvider();
        if (mProvider != null) {
            mProvider.removeUploadJob(job);
        }

    }

    @Override
    public void registerRemoteObserver(UploadObserver<T> o) {
        mObservers.add(o);

    }

    @Override
    public void deregisterRemoteObserver(UploadObserver<T> o) {
        // Removes only the first matching entry, so an observer registered twice stays registered
        // once.
        mObservers.remove(o);
    }

    @Override
    public void notifyObservers(T t, OperatingStatus status) {
        // Observers must not register or deregister from inside the callback, because the loop
        // walks the live list.
        for (UploadObserver<T> o : mObservers) {
            o.onUploadStatusChanged(t, status);
        }

    }

}
