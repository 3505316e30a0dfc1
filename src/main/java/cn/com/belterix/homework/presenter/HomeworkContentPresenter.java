/*
 * Drives the homework detail screen: loading one homework's content, paging through students'
 * submissions with submitted and corrected filters, setting a star mark and deleting the homework.
 * Every request runs as a BaseTask on AsyncTask's thread pool and passes the host id from
 * AppContext.getHost() and the AppContext itself to HomeWorkService. It then hands the result to
 * the view through a weak reference. Content, star and delete requests keep their task in a field,
 * so a newer request of the same kind cancels a running one and clearTasks can stop them. The
 * student list task is local, so neither a later page request nor clearTasks reaches it.
 */
package cn.com.belterix.homework.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.homework.api.HomeWorkImpl;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HomeWorkContentDTO;
import cn.com.belterix.homework.ui.view.IHomeworkContentView;

import java.lang.ref.WeakReference;

/**
 * 作业详细presenter
 */
public class HomeworkContentPresenter {
    /**
     * Held weakly so running tasks do not keep the view reachable through this presenter.
     */
    private WeakReference<IHomeworkContentView> reference;
    /**
     * Void input type: every value a task needs is captured from the enclosing method's final
     * parameters.
     */
    private BaseTask<Void, HomeWorkContentDTO> requestHomeworkTask;
    private BaseTask<Void, Boolean> markStarTask;
    private BaseTask<Void, Result> deleteHomeworkTask;
    private HomeWorkService api;
    /**
     * Singleton taken once at construction; it supplies the host id and is passed on to every
     * service call.
     */
    private AppContext appContext;

    public HomeworkContentPresenter(IHomeworkContentView mView){
        reference = new WeakReference<>(mView);
        api = new HomeWorkImpl();
        appContext = AppContext.getInstance();
    }

    /**
     * 请求作业详情
     */
    public void requestHomeWorkContent(final String homeWorkId) {
        // Cancels only a still-running earlier content load; the field then points at the new
        // task.
        if(requestHomeworkTask != null && requestHomeworkTask.getStatus() == AsyncTask.Status.RUNNING){
            requestHomeworkTask.cancel(true);
        }
        requestHomeworkTask = new BaseTask<Void, HomeWorkContentDTO>(){
            @Override
            protected HomeWorkContentDTO doInBackground(Void... params) {
                HomeWorkContentDTO data = null;
                try {
                    // getHost().getId() is evaluated on the worker thread when the task runs, so
                    // it uses the host AppContext holds at that moment, not at the time of the
                    // call.
                    data =  api.loadHomeWorkContent(appContext.getHost().getId(), homeWorkId, appContext);
                } catch (Exception e) {
                    // Only the exception's message is kept in the HttpConnectException that is
                    // published; data stays null and is returned.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        requestHomeworkTask.setTaskListener(new BaseTask.TaskListener<HomeWorkContentDTO>() {
            @Override
            public void onSuccess(HomeWorkContentDTO result) {
                reference.get().onLoadHomeworkConentSuccess(result);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                reference.get().onLoadHomeworkConentFailed();
            }
        });
        requestHomeworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 请求学生列表
     */
    public void requestStudentList(final String homeWorkId, final int currentPage, final int limit,
                                   final int hasSubmit, final int hasCorrected) {
        // A fresh local task per call: page requests are not tracked, so two pages can load at
        // once and reach the view in whichever order they finish.
        BaseTask<Void,HWStudentWorksList> mTask = new BaseTask<Void, HWStudentWorksList>(){
            @Override
            protected HWStudentWorksList doInBackground(Void... params) {
                HWStudentWorksList data = null;
                try {
                    // currentPage, limit, hasSubmit and hasCorrected are forwarded unchanged; this
                    // presenter does no range checking on them.
                    data = api.newLoadStudentWorks(appContext.getHost().getId(), homeWorkId,
                            currentPage, limit, hasSubmit, hasCorrected, appContext);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
            mTask.cancel(true);
        }
        mTask.setTaskListener(new BaseTask.TaskListener<HWStudentWorksList>() {
            @Override
            public void onSuccess(HWStudentWorksList hwStudentWorksList) {
                // Page 1 goes to onRefresh; any other value, including 0 or a negative number,
                // goes to onLoadMore. For example currentPage 3 with limit 20 is delivered through
                // onLoadMore.
                if(currentPage == 1){
                    // This listener and the failure callback below check for a collected view.
                    if(reference.get() != null){
                        reference.get().onRefresh(hwStudentWorksList);
                    }
                }else {
                    if(reference.get() != null){
                        reference.get().onLoadMore(hwStudentWorksList);
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if(reference.get() != null){
                    // The exception's message is not forwarded; the view receives null.
                    reference.get().onLoadError(null);
                }
            }
        });
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 请求点赞
     */
    public void requestMarkStar(final String hwId, final int starFlag){
        if(markStarTask != null && markStarTask.getStatus() == AsyncTask.Status.RUNNING){
            markStarTask.cancel(true);
        }
        markStarTask = new BaseTask<Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                // A primitive false default means a thrown call still returns false, boxed into a
                // non-null Boolean.
                boolean data = false;
                try {
                    // starFlag is forwarded as given; its meaning is decided by the service.
                    data =  api.markStar(appContext.getHost().getId(), hwId, starFlag,  appContext);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        markStarTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Only a true result notifies the view; false produces no callback at all.
                if(result == true) {
                    reference.get().onMarkStarSuccess();
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                reference.get().showError(null);
            }
        });
        markStarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * 请求删除作业
     */
    public void doDeleteHomework(final String homeWorkId){
        if(deleteHomeworkTask != null && deleteHomeworkTask.getStatus() == AsyncTask.Status.RUNNING){
            deleteHomeworkTask.cancel(true);
        }
        deleteHomeworkTask = new BaseTask<Void, Result>(){
            @Override
            protected Result doInBackground(Void... params) {
                Result data = null;
                try {
                    // Like the other requests, the host id and AppContext accompany the homework
                    // id on the delete call.
                    data =  api.deleteHomework(appContext.getHost().getId(), homeWorkId, appContext);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        deleteHomeworkTask.setTaskListener(new BaseTask.TaskListener<Result>() {
            @Override
            public void onSuccess(Result result) {
                // The Result is handed over as is; this code does not inspect whether the server
                // reported success.
                reference.get().onDeleteHomeworkSuccess(result);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                reference.get().onDeleteHomeworkFailed();
            }
        });
        deleteHomeworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 取消所有异步任务
     */
    public void clearTasks() {
        // Covers only the three field-held tasks; only RUNNING ones are cancelled.
        if(requestHomeworkTask != null && requestHomeworkTask.getStatus() == AsyncTask.Status.RUNNING){
            requestHomeworkTask.cancel(true);
        }
        if(markStarTask != null && markStarTask.getStatus() == AsyncTask.Status.RUNNING){
            markStarTask.cancel(true);
        }
        if(deleteHomeworkTask != null && deleteHomeworkTask.getStatus() == AsyncTask.Status.RUNNING){
            deleteHomeworkTask.cancel(true);
        }
    }
}
