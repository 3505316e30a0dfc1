/*
 * Sends a sign update in the background by passing all parameters to the Qzone API and returning
 * its raw string reply. A connection failure is published as progress and the result is null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.tweet.QzoneApi;
import cn.com.belterix.tweet.QzoneApiImpl;

public class UpdateSignTask extends BaseTask<String, String> {

	public UpdateSignTask(Context c) {
		super(c);
	}

	@Override
	protected String doInBackground(String... params) {
		QzoneApi service = new QzoneApiImpl();
		String result = null;
		try {
			result = service.updateSign(mContext, params);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return result;
	}

    
}
