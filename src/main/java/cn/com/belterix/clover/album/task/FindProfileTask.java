/*
 * Fetches a profile by passing every string argument to the Qzone API, parses the JSON through
 * ProfileBuilder and returns the resulting ProfileModle.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.ProfileBuilder;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.tweet.QzoneApi;
import cn.com.belterix.tweet.QzoneApiImpl;
import cn.com.belterix.util.LogUtils;

public class FindProfileTask extends BaseTask<String, ProfileModle>{

	public FindProfileTask(Context context){
		super(context);
	}
	
	@Override
	protected ProfileModle doInBackground(String... args) {
		 QzoneApi api = new QzoneApiImpl();
	            ProfileModle modle = null;
	            try{
	            	String result = api.findProfile(mContext,args);
				// Logs the raw response at error level before parsing.
				LogUtils.e(result);
                    modle = new ProfileBuilder().build(result);
                     return modle;
                }catch(HttpConnectException e){
                     // A network error goes to onProgressUpdate and the method returns null.
                     publishProgress(e); 
                }
                return null;
	}

	

}
