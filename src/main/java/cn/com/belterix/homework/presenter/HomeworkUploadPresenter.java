/*
 * Uploads a student's homework and publishes new homework, each on a background BaseTask that
 * reports back to an IHomeworkUploadView held weakly. uploadHomeWork keeps its task in a field and
 * parses the service's reply with Gson only when the reply is JSON. It also maps the task's
 * progress feed to the view's loading indicator. publishHomework uses a local task, so clearTasks
 * can only cancel a running upload.
 */
package cn.com.belterix.homework.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FeedListener;
import cn.com.belterix.homework.api.HomeWorkImpl;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.bean.HomeworkUploadResult;
import cn.com.belterix.homework.ui.view.IHomeworkUploadView;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class HomeworkUploadPresenter {

	private WeakReference<IHomeworkUploadView> reference;
	private HomeWorkService api;
	/**
	 * Holds the latest upload task. Each uploadHomeWork call replaces it.
	 */
	private BaseTask<Void,HomeworkUploadResult> mTask;

	public HomeworkUploadPresenter(IHomeworkUploadView mView){
		reference = new WeakReference<IHomeworkUploadView>(mView);
		api = new HomeWorkImpl();
	}
	
	public void uploadHomeWork(final String homeWorkId,final String content,
			final LinkedHashMap<String, File> files,final LinkedList<String> fileNames,
			final long mediaLength,final String score,final String comment,
			final boolean repartSubmit,final String attachDelId,final String uuid){
		
		mTask = new BaseTask<Void,HomeworkUploadResult>(){

			@Override
			protected HomeworkUploadResult doInBackground(Void... paramst) {
				HomeworkUploadResult result = null;
				
				try {
					// The score and comment parameters are not forwarded here; null is passed in
					// their place.
					String json = api.uploadHomework(mContext, homeWorkId, content, files,
							fileNames, mediaLength, null, null, repartSubmit, attachDelId, uuid);
					// A reply that is not JSON leaves result null instead of letting Gson throw,
					// and the null still goes to onSuccess.
					if(StringUtils.isJson(json)){
						result = new Gson().fromJson(json, HomeworkUploadResult.class);
					}
					
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				
				return result;
			}
		};
		
		mTask.setTaskListener(new BaseTask.TaskListener<HomeworkUploadResult>(){

			@Override
			public void onSuccess(HomeworkUploadResult result) {
				if(reference.get()!=null){
					reference.get().onUploadSuccess(result);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				if(reference.get()!=null){
					reference.get().onUploadFailed(exception.getMessage());
				}
			}
		});
		
		// Connects the task's progress feed to the view's loading indicator, each call again
		// guarded by the weak reference.
		mTask.setFeedListener(new FeedListener(){

			@Override
			public void showProgress() {
				if(reference.get()!=null){
					reference.get().showLoding();
				}
			}

			@Override
			public void close() {
				if(reference.get()!=null){
					reference.get().closeLoading();
				}
			}
		});
		
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void publishHomework(final TweetItem homework, final String classId,
			final String courseId, final List<String> classroomIds,
			final String homeworkType,final String readResource) {
		
		// This local task has the same name as the mTask field, which hides the field here, so
		// clearTasks never sees this task.
		BaseTask<Void,String> mTask = new BaseTask<Void,String>(){

			@Override
			protected String doInBackground(Void... paramst) {
				
				String data = null;
				
				try {
					// The service gets only the homework, classId, type and read resource;
					// courseId and classroomIds are not passed.
					data = api.sendHomeWorks(homework, classId, null, null, homeworkType, readResource);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				
				return data;
				
			}
		};
		
		mTask.setTaskListener(new BaseTask.TaskListener<String>(){

			@Override
			public void onSuccess(String result) {
				if(reference.get()!=null){
					reference.get().onPublishSuccess(result);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				if(reference.get()!=null){
					// A publish failure reuses the upload-failure callback with no message.
					reference.get().onUploadFailed(null);
				}
			}
			
		});
		
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void clearTasks() {
		// Cancels only a running upload started by uploadHomeWork.
		if(mTask!=null && mTask.getStatus()==AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}
	}
	
}
