/*
 * Requests a phone verification code for the number in args[0] and parses the reply into a Result.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.account.api.RegisterApiImpl;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;
import cn.com.belterix.clover.entity.Result;

public class GetPhoneCaptchaTask extends BaseTask<String, Result>{
	
	public GetPhoneCaptchaTask(Context context){
		super(context);
	}

	@Override
	protected Result doInBackground(String... args) {
		 RegisterApiImpl api = new RegisterApiImpl();
         Result result = null;
		try{
            String json = api.getPhoneCaptcha(mContext, args[0]);
            result = new ResultBuilder().build(json);
		}catch(HttpConnectException e){
			 // On a network error the exception is published and result stays null.
			 publishProgress(e); 
		}
		return result;
	}

}
