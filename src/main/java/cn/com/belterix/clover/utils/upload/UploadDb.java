/*
 * Persistence contract for upload data: stores and deletes items, updates their status code, and
 * rebuilds jobs or raw items, including failed ones, from storage.
 */
package cn.com.belterix.clover.utils.upload;

import com.lidroid.xutils.db.DbException;

import java.util.ArrayList;
import java.util.List;

public interface UploadDb<T> {

    boolean addToLibrary(T t);

    ArrayList<UploadJob<T>> getAllUploadJobs();

    void remove(UploadJob<T> job) throws DbException;

    void setStatus(T t, int statusCode) throws DbException;

    ArrayList<UploadJob<T>> getUploadFailedJobs();

	void removeFromLibrary(T t) throws DbException;

	List<T> getUploadFailedDatas();
}
