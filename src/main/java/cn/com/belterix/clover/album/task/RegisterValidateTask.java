/*
 * Checks a mobile number or a user name against the register service in the background and turns
 * the reply into a Result. params[0] picks the check: VALIDATE_MOBILE validates a mobile number,
 * and any other tag validates a user name. A connection failure is published as progress and null
 * is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.account.api.RegisterApi;
import cn.com.belterix.account.api.RegisterApiImpl;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;
import cn.com.belterix.clover.entity.Result;

public class RegisterValidateTask extends BaseTask<String, Result> {
	
	public static final String VALIDATE_MOBILE = "validate_mobile";
	public static final String VALIDATE_USER_NAME = "validate_user_name";

	public RegisterValidateTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected Result doInBackground(String... params) {
		RegisterApi service = new RegisterApiImpl();
		String result = null;
		String tag = params[0];
		if(VALIDATE_MOBILE.equals(tag)){
			try {
				// A third parameter switches to the two-argument mobile check, as in
				// {VALIDATE_MOBILE, number, extra}, while {VALIDATE_MOBILE, number} uses the
				// one-argument form.
				if(params.length > 2){
					result = service.validateMobile(mContext, params[1], params[2]);
				}else {
					result = service.validateMobile(mContext, params[1]);
				}		
				return new ResultBuilder().build(result);
			} catch (HttpConnectException e) {
				publishProgress(e);
			}
		}else {
			try {
				result = service.validateUsername(mContext, params[1]);
				return new ResultBuilder().build(result);
			} catch (HttpConnectException e) {
				publishProgress(e);
			}
		}
		return null;
	}

}
