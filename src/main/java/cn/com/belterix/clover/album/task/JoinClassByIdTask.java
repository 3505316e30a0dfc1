/*
 * Joins a class by id on a background thread from two String arguments and returns the server's
 * raw reply string.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;

public class JoinClassByIdTask extends BaseTask<String, String> {

	public JoinClassByIdTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected String doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		String result = null;
		try {
			// An AlbumConnectException leaves the result null without publishing any progress,
			// unlike the sibling tasks.
			result = service.JoinClassById(mContext, params[0], params[1]);
		} catch (AlbumConnectException e) {
		}
		return result;
	}

}
