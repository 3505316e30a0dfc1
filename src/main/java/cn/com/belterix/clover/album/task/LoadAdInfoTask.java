/*
 * Fetches advertisements using two string arguments and parses the reply into a list through
 * AdvertisementBuilder.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.album.api.builder.AdvertisementBuilder;
import cn.com.belterix.clover.bean.Advertisement;

import java.util.List;

/**
 * Uses the no-argument BaseTask constructor, so mContext is the application context.
 */
public class LoadAdInfoTask extends BaseTask<String, List<Advertisement>>{

	@Override
	protected List<Advertisement> doInBackground(String... args) {
		  TweetApi api = new TweetApiImpl();
	      	  List<Advertisement> result = null;
	         try{
	            // Needs at least two arguments; on a network error the exception is published and
	            // null is returned.
	            String json = api.loadAdInfo(mContext, args[0], args[1]); 
		        result = new AdvertisementBuilder().build(json);
		     }catch(HttpConnectException e){ 
		        publishProgress(e); 
		     }
		 return result;
	}

}
