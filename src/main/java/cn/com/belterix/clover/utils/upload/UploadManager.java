/*
 * Contract for an upload front end: it starts uploads, exposes the provider and its job lists,
 * deletes jobs, and manages observers that receive status changes through notifyObservers.
 */
package cn.com.belterix.clover.utils.upload;

import java.util.ArrayList;

public interface UploadManager<T> {

    void upload(T t);

    UploadProvider<T> getUploadJobProvider();

    ArrayList<UploadJob<T>> getAllUploadJobs();

    ArrayList<UploadJob<T>> getCompletedUploadJobs();

    ArrayList<UploadJob<T>> getQueuedUploadJobs();

    ArrayList<UploadJob<T>> getUploadFailedJobs();

    void deleteUploadJob(UploadJob<T> job);

    void registerRemoteObserver(UploadObserver<T> o);

    void deregisterRemoteObserver(UploadObserver<T> o);


    void notifyObservers(T t, OperatingStatus status);
}
