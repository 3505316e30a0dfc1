/*
 * Loads pages of recommended WeiKeDTO items through WeikeApi.loadPubWeiKe in a BaseTask and
 * delivers them to a weakly held IWeikePubView. A new call cancels a still-running earlier task.
 * The background step publishes any exception as HttpConnectException progress and returns an
 * empty list. Page 1 goes to onRefresh and later pages to onLoadMore. Unlike the tweet loads, no
 * host id is sent to the API.
 */
package cn.com.belterix.weike.mvp.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.weike.api.WeikeApi;
import cn.com.belterix.weike.api.WeikeApiImpl;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.weike.mvp.view.IWeikeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 加载所有的推荐状态的风格微课
 */
public class WeikePubPresenter {
    /**
     * The most recent load task, kept only so that the next loadPubWeike call can cancel it if it
     * is still running.
     */
    private BaseTask<Integer,ArrayList<WeiKeDTO>> loadPubWeiKeTask;
    private WeakReference<IWeikeView.IWeikePubView> reference;
    private AppContext app;

    private WeikeApi api;

    public WeikePubPresenter(IWeikeView.IWeikePubView mView) {
        reference = new WeakReference<>(mView);
        app = AppContext.getInstance();
        api = new WeikeApiImpl();
    }

    /**
     * True while the view has not been collected; onSuccess checks it before it touches the view.
     */
    private boolean isActive(){
        return (reference.get() != null);
    }

    public void loadPubWeike(final int page, final int limit, final String levelId,
                            final String subjectId, final String versionId, final String gradeId,
                            final String searchParam){
        if (loadPubWeiKeTask != null && loadPubWeiKeTask.getStatus() == AsyncTask.Status.RUNNING){
            loadPubWeiKeTask.cancel(true);
        }

        loadPubWeiKeTask = new BaseTask<Integer, ArrayList<WeiKeDTO>>() {
            @Override
            protected ArrayList<WeiKeDTO> doInBackground(Integer... integer) {
                ArrayList<WeiKeDTO> data = new ArrayList<>();
                try {
                    data = api.loadPubWeiKe(page, limit, levelId, subjectId, versionId, gradeId,
                            searchParam, app);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };

        loadPubWeiKeTask.setTaskListener(new BaseTask.TaskListener<ArrayList<WeiKeDTO>>() {
            @Override
            public void onSuccess(ArrayList<WeiKeDTO> weiKeDTOs) {
                if (isActive()){
                    // Page 1 refreshes the list and any higher page appends; for example, page 2
                    // calls onLoadMore.
                    if (page == 1){
                        reference.get().onRefresh(weiKeDTOs);
                    } else {
                        reference.get().onLoadMore(weiKeDTOs);
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {

            }
        });

        loadPubWeiKeTask.execute();
    }
}
