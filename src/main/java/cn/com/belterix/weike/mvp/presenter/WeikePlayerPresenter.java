/*
 * Runs the player screen's network calls on AsyncTask's thread pool: fetching a lesson's details,
 * reporting a view count, saving how long the video played, and fetching a Yoya URL. Each kind of
 * call keeps its own task field, and a new call cancels the previous task of that kind only while
 * it is still running. Detail and URL results reach the weakly held view through listeners, and
 * either failure calls showFailed(null). The count and history calls have no listener. The detail,
 * count and URL tasks are registered as observers with TaskManager, but the history task is not.
 */
package cn.com.belterix.weike.mvp.presenter;

import android.os.AsyncTask;
import android.os.Message;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.weike.WeikePlayerActivity;
import cn.com.belterix.weike.api.WeikeApi;
import cn.com.belterix.weike.api.WeikeApiImpl;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.weike.mvp.view.IWeikePlayerView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WeikePlayerPresenter {
    private WeakReference<IWeikePlayerView> reference;
    private AppContext app;
    private WeikeApi api;
    public WeikePlayerPresenter(IWeikePlayerView mView) {
    	reference = new WeakReference<IWeikePlayerView>(mView);
        app = AppContext.getInstance();
        api = new WeikeApiImpl();
	}
    
    private BaseTask<Void, WeiKeDTO> requestWeikeInfoTask;
	/**
	 * A methodType of 0 loads details through loadWeikeInfo1, and any other value uses
	 * loadWeikeInfo2. Both replies are parsed as a single WeiKeDTO.
	 */
	public void getWeikeInfo(final String microId,final int methodType) {
    	if(requestWeikeInfoTask!=null && requestWeikeInfoTask.getStatus()==AsyncTask.Status.RUNNING){
    		requestWeikeInfoTask.cancel(true);
    	}
    	requestWeikeInfoTask=new BaseTask<Void, WeiKeDTO>(){
            @Override
            protected WeiKeDTO doInBackground(Void... params) {
                // Stays null when the request or the parse throws.
                WeiKeDTO data = null;
                try{
                	String json ;
                	if(methodType==0){
                		json = api.loadWeikeInfo1(app, microId);
                	}else{
                		json = api.loadWeikeInfo2(app, microId);
                	}
                	Gson gson = new Gson();
                	data = gson.fromJson(json, WeiKeDTO.class);
                }catch (Exception e){
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        requestWeikeInfoTask.setTaskListener(new BaseTask.TaskListener<WeiKeDTO>() {
            @Override
            public void onSuccess(WeiKeDTO result) {
            	IWeikePlayerView view = reference.get();
            	if (view != null) view.requestWeikeInfoSuccess(result);
            }
            @Override
            public void onFailed(HttpConnectException exception) {
            	IWeikePlayerView view = reference.get();
            	if (view != null) view.showFailed(null);
            }

        });
        TaskManager.getInstance().addObserver(requestWeikeInfoTask);
        // The thread pool lets this request run alongside the player's other tasks instead of
        // queueing behind them.
        requestWeikeInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private BaseTask<Void, Boolean> statisticsWeikeTimesTask;
	/**
	 * Picks the module type sent with the count. A weiKeFlag of 0 or 3 gives "course_video", 1
	 * gives "global_micro", and any other flag uses weikeModuleType. For example, flag 2 with
	 * weikeModuleType "album" sends "album", while flag 2 with null sends null.
	 */
	public void statisticsWeikeTimes(final String id,final int weiKeFlag,final String weikeModuleType,final WeiKeDTO weiKeDTO){
		if(statisticsWeikeTimesTask!=null && statisticsWeikeTimesTask.getStatus()==AsyncTask.Status.RUNNING){
			statisticsWeikeTimesTask.cancel(true);
    	}
		statisticsWeikeTimesTask=new BaseTask<Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean data = true;
                try{
                	String moduleType1=null;
                	if(weiKeFlag == 0||3==weiKeFlag){  //课程微课
                		moduleType1="course_video";
					}else if(1==weiKeFlag){   //全局微课
						moduleType1="global_micro";
					}else if(weikeModuleType!=null){   //其他
						moduleType1=weikeModuleType;
					}
                	// The broadcast below runs only when this call returns without throwing, and
                	// it is sent from the background thread.
                	api.statisWeikeTimes(app, id,moduleType1);
					//  微课 刷新 统计
					if(weiKeFlag == 0){
						// Only flag 0 posts the message; flag 3 shares the module type but sends
						// nothing.
						Message msg = new Message();
						msg.obj = weiKeDTO;
						msg.what = MsgObservable.TYPE_WEIKE_PLAY;
						MsgObservable.getInstance().notifyMsgObservers(msg);
					}
                }catch (Exception e){
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        TaskManager.getInstance().addObserver(statisticsWeikeTimesTask);
        statisticsWeikeTimesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private BaseTask<Void, Boolean> saveVideoPlayHistoryTask;
	/**
	 * Sends the watched time in whole seconds. A positive webStart is a millisecond timestamp, and
	 * the duration is the time since then: a start 95,400 ms ago gives 95. Otherwise seconds is
	 * read as milliseconds and divided by 1000, so 95,400 also gives 95.
	 */
	public void savePlayHistory(final int seconds,final long webStart,final String uuid,final String microId){
		if(saveVideoPlayHistoryTask!=null && saveVideoPlayHistoryTask.getStatus()==AsyncTask.Status.RUNNING){
			saveVideoPlayHistoryTask.cancel(true);
    	}
		saveVideoPlayHistoryTask=new BaseTask<Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                try {
					int duration;
					if (webStart > 0)
						duration = (int) ((System.currentTimeMillis() - webStart) / 1000);
					else
						duration = seconds / 1000;
					String json = api.saveVideoPlayHistory(app, uuid, microId,
							duration);
					// A null reply, or one without a "success" key, leaves the result false.
					if (json != null)
						result = new JSONObject(json).optBoolean("success");
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
                return result;
            }
        };
        saveVideoPlayHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
    private BaseTask<Void, WeikePlayerActivity.YoyaUrl> requestYoyaUrlTask;
    
	/**
	 * Asks the API for the Yoya address of the given id, without the app context the other calls
	 * pass, and parses the reply into WeikePlayerActivity.YoyaUrl.
	 */
	public void getYoyaUrl(final String id) {
        if(requestYoyaUrlTask!=null && requestYoyaUrlTask.getStatus()==AsyncTask.Status.RUNNING){
        	requestYoyaUrlTask.cancel(true);
        }
        requestYoyaUrlTask = new BaseTask<Void, WeikePlayerActivity.YoyaUrl>(){
            @Override
            protected WeikePlayerActivity.YoyaUrl doInBackground(Void... params) {
                WeikePlayerActivity.YoyaUrl data = null;
                try{
                	String json = api.getYoyaUri(id);
                	Gson gson = new Gson();
                	data = gson.fromJson(json, WeikePlayerActivity.YoyaUrl.class);
                }catch (Exception e){
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        requestYoyaUrlTask.setTaskListener(new BaseTask.TaskListener<WeikePlayerActivity.YoyaUrl>() {
            @Override
            public void onSuccess(WeikePlayerActivity.YoyaUrl yoyaUrl) {
            	IWeikePlayerView view = reference.get();
            	if (view != null) view.requestYoyaUrlSuccess(yoyaUrl);
            }
            @Override
            public void onFailed(HttpConnectException exception) {
            	IWeikePlayerView view = reference.get();
            	if (view != null) view.showFailed(null);
            }

        });
        TaskManager.getInstance().addObserver(requestYoyaUrlTask);
        requestYoyaUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	
}
