/*
 * Base for the app's background requests built on AsyncTask: a subclass fetches in doInBackground
 * and either returns a result or publishes an HttpConnectException as progress. On the main
 * thread, the optional FeedListener shows progress before the run and closes it afterwards. The
 * optional TaskListener gets onSuccess for a non-null result and onFailed for an error or a null
 * result. Tasks also observe a manager, so a cancel-all broadcast can stop them.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseTask<Input, Result> extends
		AsyncTask<Input, Object, Result> implements Observer {

	/**
	 * A cached pool adds threads as needed, so tasks started through asynExecute run in parallel
	 * rather than one after another.
	 */
	public static final Executor THREAD_POOL_EXECUTOR   = Executors.newCachedThreadPool();
	
	private FeedListener feedListener;

    private TaskListener<Result> taskListener;
    
//    是否祖册到任务管理类中
    private boolean isCancelable = true;
    
    public static final String RESULT_OK = "-1";
    
    protected Context mContext;
    
    /**
     * Status code taken from a two-element progress update. Otherwise it stays 0, which never
     * matches RESULT_OK, so a null result then reports a failure.
     */
    private int status;
    
    public interface TaskListener<Result> {
        void onSuccess(Result result);

        void onFailed(HttpConnectException result);
    }

    public FeedListener getFeedListener() {
        return feedListener;
    }

    public void setFeedListener(FeedListener feedListener) {
        this.feedListener = feedListener;
    }

    public TaskListener<Result> getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(TaskListener<Result> taskListener) {
        this.taskListener = taskListener;
    }

    @Deprecated
    public BaseTask(Context context){
    	this.mContext = context;
    }
    
    public BaseTask(){
    	this.mContext = AppContext.getInstance();
    }

    @Override
    protected void onPreExecute() {
        if (feedListener != null)
            feedListener.showProgress();
    }

    @Override
    protected void onPostExecute(Result result) {
        if (feedListener != null) {
            feedListener.close();
        }
        if (taskListener != null) {
        	if(result != null){
        		if (taskListener != null) {
        			taskListener.onSuccess(result);
        		}
        	}else{
        		// A null result is reported as a failure unless a progress update set status to
        		// -1; that makes String.valueOf(status) equal RESULT_OK and suppresses the
        		// callback.
        		if (taskListener != null && !RESULT_OK.equals(String.valueOf(status))) {
                    taskListener.onFailed(new HttpConnectException(mContext.getString(R.string.warn_service_repose_isnull)));
                }
        	}
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
    	// Cancelling marks the task, so AsyncTask hands the later doInBackground result to
    	// onCancelled instead of onPostExecute. This leaves this update as the only callback.
    	cancel(true);//每一个任务都应该有失败回调的错误提示
    	if (feedListener != null) {
			feedListener.close();
		}
    	if (taskListener != null) {
			if(values[0] instanceof HttpConnectException){
                HttpConnectException exception = (HttpConnectException) values[0];
				if(exception.getCause() == null){
                    HttpConnectException albumConnectException = new HttpConnectException(exception.getMessage(),exception);
                    taskListener.onFailed(albumConnectException);
                }else{
                    taskListener.onFailed(exception);
                }
			}else if(values.length > 1){
                try{
                    status = Integer.parseInt((String) values[1]);
					onPostExecute((Result) values[0]);
                }catch(Exception e){
                }
			}
        }
    }

    @Override
    public void update(Observable observable, Object data) {
//    	统一任务管理,接受取消所有任务的广播
    	if (isCancelable&&TaskManager.CANCEL_ALL == data) {
			cancelTask();
		}
    }
    

    public void cancelTask() {
        cancel(true);
        setFeedListener(null);
        setTaskListener(null);
    }

    /**
     * 异步执行任务
     * call #executeOnExecutor
     * @param input params of {@code Input Type}
     * @return task instanceof AsyncTask
     */

	public final AsyncTask<Input, Object, Result> asynExecute(Input... input){
		return executeOnExecutor(THREAD_POOL_EXECUTOR, input);
	}

	@Override
	protected abstract Result doInBackground(Input... params);
	
}
