/*
 * Loads pages of TweetWeiKeDTO from WeikeApi in background tasks and passes them to an IWeikeView
 * that is held only weakly. Each of the two load methods has its own task field. A call cancels a
 * still-running task of its own kind, then builds a new BaseTask that calls the API with the host
 * id from AppContext, attaches a listener and executes it. The listener sends page 1 to onRefresh,
 * later pages to onLoadMore and failure messages to showError, and does nothing once the view has
 * been collected.
 */
package cn.com.belterix.weike.mvp.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.weike.api.WeikeApi;
import cn.com.belterix.weike.api.WeikeApiImpl;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.mvp.view.IWeikeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 风格微课 请求后台接口的presenter
 */
public class WeikePresenter {
    /**
     * The latest task started by loadNewTweetOfWeike, kept so that the next call can cancel it
     * while it is still running.
     */
    private BaseTask<Integer,ArrayList<TweetWeiKeDTO>> loadNewWeiKeTask;
    private BaseTask<Integer,ArrayList<TweetWeiKeDTO>> loadWeiKeTask;
    /**
     * Weak so that a pending request does not keep the view alive; every callback reads it again
     * and skips the view when it has been cleared.
     */
    private WeakReference<IWeikeView> reference;
    private AppContext app;

    private WeikeApi api;

    public WeikePresenter(IWeikeView mView) {
        reference = new WeakReference<>(mView);
        app = AppContext.getInstance();
        api = new WeikeApiImpl();
    }

    public void loadNewTweetOfWeike(final int page, final int limit, final String levelId, final String subjectId,
                                    final String versionId, final String gradeId, final String schoolId, final String searchParam){
        // Only a task in RUNNING state is cancelled, with interruption allowed; a finished task is
        // just replaced in the field below.
        if (loadNewWeiKeTask != null && loadNewWeiKeTask.getStatus() == AsyncTask.Status.RUNNING){
            loadNewWeiKeTask.cancel(true);
        }

        loadNewWeiKeTask = new BaseTask<Integer, ArrayList<TweetWeiKeDTO>>() {
            @Override
            protected ArrayList<TweetWeiKeDTO> doInBackground(Integer... integer) {
                ArrayList<TweetWeiKeDTO> data = new ArrayList<>();
                try {
                    // The filters are passed through unchanged, page and limit pick the slice, and
                    // the host id is read from the AppContext singleton when the task runs.
                    data = api.loadNewTweetOfWeiKe(app.getHost().getId(), page, limit, levelId,
                            subjectId, versionId, gradeId, schoolId, searchParam, app);
                } catch (Exception e) {
                    // An exception is wrapped as an HttpConnectException and published as progress
                    // rather than thrown, and the empty list created above is still returned.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };

        loadNewWeiKeTask.setTaskListener(new BaseTask.TaskListener<ArrayList<TweetWeiKeDTO>>() {
            @Override
            public void onSuccess(ArrayList<TweetWeiKeDTO> tweetWeiKeDTOs) {
                if (reference.get() != null){
                    // Page 1 replaces the shown list and any other page is appended; for example,
                    // page 3 goes to onLoadMore.
                    if (page == 1){
                        reference.get().onRefresh(tweetWeiKeDTOs);
                    } else {
                        reference.get().onLoadMore(tweetWeiKeDTOs);
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if (reference.get() != null){
                    reference.get().showError(exception.getMessage());
                }
            }
        });

        loadNewWeiKeTask.execute();
    }

    /**
     * Same flow as loadNewTweetOfWeike, but with the teacher and grade filters and its own task
     * field, so one kind of load never cancels the other.
     */
    public void loadTweetOfWeike(final int page, final int limit, final String subjectId, final String grade,
                                 final String levelId, final String teacherId, final String searchParam){
        if (loadWeiKeTask != null && loadWeiKeTask.getStatus() == AsyncTask.Status.RUNNING){
            loadWeiKeTask.cancel(true);
        }

        loadWeiKeTask = new BaseTask<Integer, ArrayList<TweetWeiKeDTO>>() {
            @Override
            protected ArrayList<TweetWeiKeDTO> doInBackground(Integer... params) {
                ArrayList<TweetWeiKeDTO> data = new ArrayList<>();
                try {
                    data = api.loadTweetOfWeiKe(app.getHost().getId(), page, limit, subjectId,
                            grade, levelId, teacherId, searchParam, app);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };

        loadWeiKeTask.setTaskListener(new BaseTask.TaskListener<ArrayList<TweetWeiKeDTO>>() {
            @Override
            public void onSuccess(ArrayList<TweetWeiKeDTO> tweetWeiKeDTOs) {
                if (reference.get() != null){
                    if (page == 1){
                        reference.get().onRefresh(tweetWeiKeDTOs);
                    } else {
                        reference.get().onLoadMore(tweetWeiKeDTOs);
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if (reference.get() != null){
                    reference.get().showError(exception.getMessage());
                }
            }
        });

        loadWeiKeTask.execute();
    }
}
