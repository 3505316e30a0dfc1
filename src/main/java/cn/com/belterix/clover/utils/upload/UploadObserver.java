/*
 * Receives a data item's new status whenever a manager notifies its observers.
 */
package cn.com.belterix.clover.utils.upload;

public interface UploadObserver<T> {

    void onUploadStatusChanged(T t, OperatingStatus status);

}
