/*
 * Loads textbook data for a book picker view off the main thread: the filter options, the books
 * matching a grade, volume and edition, and the resources of one book. Each request method cancels
 * its own still-running earlier task and builds a new BaseTask whose doInBackground calls BookApi.
 * It then attaches a listener that hands the result to the view held by the weak reference and
 * runs the task on AsyncTask's shared thread pool. The three kinds keep separate task fields, so
 * different kinds can run at once while a new request replaces an old one of the same kind;
 * clearTasks cancels whichever are still running.
 */
package cn.com.belterix.homework.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.homework.api.BookApi;
import cn.com.belterix.homework.api.BookApiImpl;
import cn.com.belterix.homework.bean.BookFilterListResult;
import cn.com.belterix.homework.bean.BookListResult;
import cn.com.belterix.homework.bean.BookResResult;
import cn.com.belterix.homework.ui.view.IHomeworkBookView;

import java.lang.ref.WeakReference;

/**
 * 课本选择presenter
 */
public class HomeworkBookPresenter {

    /**
     * Held weakly so that pending tasks do not keep the view reachable through this presenter;
     * callbacks read it with get() only when a result arrives.
     */
    private WeakReference<IHomeworkBookView> reference;
    /**
     * One field per request kind, each holding the latest task of that kind so the next call of
     * the same method, or clearTasks, can cancel it.
     */
    private BaseTask<String, BookFilterListResult> getFilterTask;
    private BaseTask<String, BookListResult> getBooksTask;
    private BaseTask<String, BookResResult> getBookResTask;
    private BookApi api;
    private AppContext appContext;

    public HomeworkBookPresenter(IHomeworkBookView mView){
        reference = new WeakReference<>(mView);
        // One BookApi instance per presenter, shared by all three task kinds.
        api = new BookApiImpl();
        appContext = AppContext.getInstance();
    }

    /**
     * 获取课本筛选条件
     */
    public void getBookFilter(final int type, final String key, final String grade, final String volumn, final String edition){
        // Only a RUNNING task is cancelled, and cancel(true) also asks AsyncTask to interrupt its
        // worker thread; a PENDING or FINISHED task is simply replaced below.
        if(getFilterTask != null && getFilterTask.getStatus() == AsyncTask.Status.RUNNING){
            getFilterTask.cancel(true);
        }
        getFilterTask = new BaseTask<String, BookFilterListResult>(){
            @Override
            protected BookFilterListResult doInBackground(String... params) {
                BookFilterListResult result = null;
                try {
                    result = api.getFilterList(key, grade, volumn, edition);
                } catch (Exception e) {
                    // A failing call is wrapped in HttpConnectException, keeping only its message,
                    // and published as progress; result stays null and is returned as such.
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getFilterTask.setTaskListener(new BaseTask.TaskListener<BookFilterListResult>() {
            @Override
            public void onSuccess(BookFilterListResult result) {
                // type is not sent to the API; it is only passed back to the view alongside the
                // result, so the view receives the same type it asked with.
                reference.get().onGetBookFilterSuccess(type, result);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                // The exception itself is dropped here; the view only gets showError with null.
                reference.get().showError(null);
            }
        });
        // THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of queueing on AsyncTask's
        // default serial executor, so a slow book list does not hold up a filter request.
        getFilterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取书籍列表
     */
    public void getBookList(final String grade, final String volumn,
                            final String edition){
        if(getBooksTask != null && getBooksTask.getStatus() == AsyncTask.Status.RUNNING){
            getBooksTask.cancel(true);
        }
        getBooksTask = new BaseTask<String, BookListResult>(){
            @Override
            protected BookListResult doInBackground(String... params) {
                BookListResult result = null;
                try {
                    // Unlike the filter request, no search key is sent; only grade, volume and
                    // edition narrow the list.
                    result = api.getBookList(grade, volumn, edition);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getBooksTask.setTaskListener(new BaseTask.TaskListener<BookListResult>() {
            @Override
            public void onSuccess(BookListResult result) {
                reference.get().onGetBookListSuccess(result);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                reference.get().showError(null);
            }
        });
        getBooksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取课本对应的资源信息
     */
    public void getBookRes(final String bookcode){
        if(getBookResTask != null && getBookResTask.getStatus() == AsyncTask.Status.RUNNING){
            getBookResTask.cancel(true);
        }
        getBookResTask = new BaseTask<String, BookResResult>(){
            @Override
            protected BookResResult doInBackground(String... params) {
                BookResResult result = null;
                try {
                    // bookcode is passed through as given; nothing here checks it for null or
                    // empty.
                    result = api.getBookRes(bookcode);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getBookResTask.setTaskListener(new BaseTask.TaskListener<BookResResult>() {
            @Override
            public void onSuccess(BookResResult result) {
                reference.get().onGetBookResSuccess(result);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                reference.get().showError(null);
            }
        });
        getBookResTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 取消所有异步任务
     */
    public void clearTasks() {
        // Same rule as the per-request guards: only RUNNING tasks are cancelled. The fields and
        // their listeners stay in place afterwards.
        if(getFilterTask != null && getFilterTask.getStatus() == AsyncTask.Status.RUNNING){
            getFilterTask.cancel(true);
        }
        if(getBooksTask != null && getBooksTask.getStatus() == AsyncTask.Status.RUNNING){
            getBooksTask.cancel(true);
        }
        if(getBookResTask != null && getBookResTask.getStatus() == AsyncTask.Status.RUNNING){
            getBookResTask.cancel(true);
        }
    }
}
