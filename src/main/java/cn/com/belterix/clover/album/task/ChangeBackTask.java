/*
 * Uploads a new background picture through TweetApi in the background and returns the service's
 * string reply.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;

import java.io.File;

public class ChangeBackTask extends BaseTask<Object, String>{
	
	public ChangeBackTask(Context context){
		super(context);
	}

	@Override
	protected String doInBackground(Object... params) {
                TweetApi service = new TweetApiImpl();
				try {
				    int len = params.length;
				    // Accepts either (File) or (File, String). Any other argument count falls
				    // through to return null, which BaseTask reports as a failure.
				    if(len == 2){
                        return service.UpdateBackPicture(mContext, (File) params[0], (String)params[1]);
                    }else if(len == 1){
                        return service.UpdateBackPicture(mContext, (File) params[0]);
                    }
                }catch (HttpConnectException e) {
                        // The error goes to onProgressUpdate, and null is still returned.
                        publishProgress(e);
                }
                return null;
	}

}
