/*
 * Supplies the homework list screen with paged homework, star marks and the teacher filter list.
 * Each request cancels its own still-running predecessor and runs a BaseTask on AsyncTask's thread
 * pool that calls HomeWorkService with AppContext.getInstance(). The result goes to the weakly
 * held view, which is checked for null before each call. loadHomework sends page 1 to onRefresh
 * and other pages to onLoadMore. clearTasks cancels whichever of the three tasks are still
 * running.
 */
package cn.com.belterix.homework.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.homework.api.HomeWorkImpl;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.homework.ui.view.IHomeworkListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表presenter
 */
public class HomeworkListPresenter {
    /**
     * Weak reference to the view; every callback skips the view once it has been collected.
     */
    private WeakReference<IHomeworkListView> reference;
    /**
     * The Integer input type is never used; page and the other query values are captured from
     * loadHomework's final parameters.
     */
    private BaseTask<Integer, ArrayList<HomeWorkDTO>> loadHomeworkTask;
    private BaseTask<Void, Boolean> markStarTask;
    private BaseTask<Void, List<HWTeacherSiftDTO>>  getTeacherListTask;
    /**
     * One service instance shared by all three task kinds.
     */
    private HomeWorkService api;

    public HomeworkListPresenter(IHomeworkListView mView) {
        reference = new WeakReference<>(mView);
        api = new HomeWorkImpl();
    }

    /**
     * 请求作业列表
     */
    public void loadHomework(final String userId, final String teacherId, final int flag,
                             final int page, final int limit) {
        // A newer page request cancels an older one still running, so only the latest list request
        // is tracked here.
        if(loadHomeworkTask != null && loadHomeworkTask.getStatus() == AsyncTask.Status.RUNNING){
            loadHomeworkTask.cancel(true);
        }
        loadHomeworkTask = new BaseTask<Integer, ArrayList<HomeWorkDTO>>(){
            @Override
            protected ArrayList<HomeWorkDTO> doInBackground(Integer... params) {
                try {
                    // userId and teacherId come from the caller here, whereas getTeacherList reads
                    // the host id from AppContext.
                    ArrayList<HomeWorkDTO> list = api.loadHomeWorks(userId, teacherId, flag, page, limit, AppContext.getInstance());
                    // A null list falls through to the final return null, the same outcome as a
                    // thrown call but without a progress event.
                    if (list != null) return list;
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return null;
            }
        };
        loadHomeworkTask.setTaskListener(new BaseTask.TaskListener<ArrayList<HomeWorkDTO>>(){
            @Override
            public void onSuccess(ArrayList<HomeWorkDTO> result) {
                // The reference is read once into a local so the null check and the call below act
                // on the same object.
                IHomeworkListView view = reference.get();
                if(view == null) return;
                // Page 1 replaces the list via onRefresh; every other page value, such as 2 or 0,
                // goes to onLoadMore.
                if(page == 1){
                    view.onRefresh(result);
                }else {
                    view.onLoadMore(result);
                }
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                IHomeworkListView view = reference.get();
                // This failure path passes the exception's message to the view, while the others
                // in this document pass null.
                if(view != null) view.onLoadError(exception.getMessage());
            }
        });
        loadHomeworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 设置点赞
     */
    public void requestMarkStar(final String userId, final HomeWorkDTO hw, final int starFlag){
        if(markStarTask != null && markStarTask.getStatus() == AsyncTask.Status.RUNNING){
            markStarTask.cancel(true);
        }
        markStarTask = new BaseTask<Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean data = false;
                try {
                    // hw is captured so the same item and starFlag can be handed back to
                    // onMarkStarSuccess, letting the view update that item.
                    data =  api.markStar(userId, hw.getId(), starFlag,  AppContext.getInstance());
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                // data starts as false, so a thrown call yields a non-null Boolean false.
                return data;
            }
        };
        markStarTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Only true notifies the view; false triggers no callback.
                if(result == true) {
                    IHomeworkListView view = reference.get();
                    if(view != null) view.onMarkStarSuccess(hw, starFlag);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                IHomeworkListView view = reference.get();
                if(view != null) view.showError(null);
            }
        });
        markStarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取筛选列表
     */
    public void getTeacherList (){
        if(getTeacherListTask != null && getTeacherListTask.getStatus() == AsyncTask.Status.RUNNING){
            getTeacherListTask.cancel(true);
        }
        getTeacherListTask = new BaseTask<Void,List<HWTeacherSiftDTO>>(){
            @Override
            protected List<HWTeacherSiftDTO> doInBackground(Void... params) {
                List<HWTeacherSiftDTO> result = null;
                try {
                    // The host id is read from AppContext when the task runs on the worker thread,
                    // not when getTeacherList is called.
                    result = api.loadHomeWorkSift(AppContext.getInstance().getHost().getId(), AppContext.getInstance());
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return result;
            }
        };
        getTeacherListTask.setTaskListener(new BaseTask.TaskListener<List<HWTeacherSiftDTO>>() {
            @Override
            public void onSuccess(List<HWTeacherSiftDTO> result) {
                IHomeworkListView view = reference.get();
                if(view != null) view.onGetTeacherListSuccess(result);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                IHomeworkListView view = reference.get();
                if(view != null) view.showError(null);
            }
        });
        getTeacherListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * 取消所有异步任务
     */
    public void clearTasks() {
        // Cancels only RUNNING tasks; the fields keep their last tasks, so a later call still
        // finds and replaces them.
        if(loadHomeworkTask != null && loadHomeworkTask.getStatus() == AsyncTask.Status.RUNNING){
            loadHomeworkTask.cancel(true);
        }
        if(markStarTask != null && markStarTask.getStatus() == AsyncTask.Status.RUNNING){
            markStarTask.cancel(true);
        }
        if(getTeacherListTask != null && getTeacherListTask.getStatus() == AsyncTask.Status.RUNNING){
            getTeacherListTask.cancel(true);
        }
    }
}
