/*
 * Callbacks an UploadJob fires when it starts, ends, is cancelled or hits an exception.
 */
package cn.com.belterix.clover.utils.upload;

public interface UploadJobListener<T> {
    void uploadTaskStarted(UploadJob<T> job);

    void uploadTaskEnded(UploadJob<T> job);

    void uploadTaskCanceled(UploadJob<T> job);

    void uploadTaskOccuredErr(UploadJob<T> job, Exception e);
}
