/*
 * Loads one page of courses off the main thread and hands it to a course list view. The API
 * returns JSON text, Gson turns it into a list of ClassCourse, and the listener sends page 1 to
 * refreshResult and later pages to loadmoreResult. Errors go to showError. Starting a load cancels
 * an earlier one only while it is still in the RUNNING state.
 */
package cn.com.belterix.weike.mvp.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.weike.api.WeikeApi;
import cn.com.belterix.weike.api.WeikeApiImpl;
import cn.com.belterix.weike.bean.ClassCourse;
import cn.com.belterix.weike.mvp.view.IWeikeCourseListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeikeCourseListPresenter {
	/**
	 * The view is held weakly, so the presenter does not keep it alive; each callback checks it
	 * before use.
	 */
	private WeakReference<IWeikeCourseListView> reference;
    private AppContext app;
    private WeikeApi api;
    
    public WeikeCourseListPresenter(IWeikeCourseListView mView) {
    	reference = new WeakReference<IWeikeCourseListView>(mView);
        app = AppContext.getInstance();
        api = new WeikeApiImpl(); 
	}
    private BaseTask<Integer, List<ClassCourse>> selectCourseTask;
    
    public void loadcourseList(final int page,final int limit){
    	if(selectCourseTask!=null && selectCourseTask.getStatus()==AsyncTask.Status.RUNNING){
    		selectCourseTask.cancel(true);
    	}
		selectCourseTask=new BaseTask<Integer, List<ClassCourse>>(){
            @Override
            protected List<ClassCourse> doInBackground(Integer... params) {
                // Starts as an empty list, which is what gets returned if the request or the parse
                // throws. A null response from findCourseList makes Gson return null instead.
                List<ClassCourse> data = new ArrayList<ClassCourse>();
                try{
                	String jsonString = api.findCourseList(app, page, limit);
                	Gson gson = new Gson();   
					data = gson.fromJson(jsonString,new TypeToken<List<ClassCourse>>(){}.getType()); 
                }catch (Exception e){
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        selectCourseTask.setTaskListener(new BaseTask.TaskListener<List<ClassCourse>>() {
            @Override
            public void onSuccess(List<ClassCourse> datas) {
            	IWeikeCourseListView view = reference.get();
            	if(view == null){
            		return;
            	}
            	if(page == 1){
            		// reference.get() is null once the view has been collected, so the result is
            		// dropped in that case.
            		view.refreshResult(datas);
            	}else{
            		view.loadmoreResult(datas);
            	}
                
            }

            @Override
            public void onFailed(HttpConnectException exception) {
            	// Reads the exception's own message, as it is built without a cause.
            	if(reference.get() != null){
            		reference.get().showError(exception.getMessage());
            	}
            }
        });
        // execute() uses AsyncTask's default serial executor, so this load waits behind any task
        // already queued there.
        selectCourseTask.execute();
    }
}
