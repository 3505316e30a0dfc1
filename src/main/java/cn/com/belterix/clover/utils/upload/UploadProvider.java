/*
 * Contract for the store behind a manager: it holds job lists by state, moves jobs on completion
 * or failure, queues and removes jobs, and reaches persisted data such as failed items.
 */
package cn.com.belterix.clover.utils.upload;

import java.util.ArrayList;
import java.util.List;

public interface UploadProvider<T> {

    ArrayList<UploadJob<T>> getAllUploadJobs();

    ArrayList<UploadJob<T>> getCompletedUploadJobs();

    ArrayList<UploadJob<T>> getQueuedUploadJobs();

    ArrayList<UploadJob<T>> getUploadFailedJobs();

    ArrayList<UploadJob<T>> getUploadAndWaitingJobs();

    void loadCompleted(UploadJob<T> job);

    void loadFailed(Exception err, UploadJob<T> job);

    boolean queueUploadJob(UploadJob<T> job);

    void removeUploadJob(UploadJob<T> job);

    void removeUploadData(T t);

    List<T> getUploadFailedDatas();
}
