/*
 * Fetches user live information through QzoneApiImpl, passing the whole params array to
 * findUserLiveInfos. UserLiveBuilder parses the reply into one UserLive. An AlbumConnectException
 * is published as progress and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.album.api.builder.UserLiveBuilder;
import cn.com.belterix.clover.entity.UserLive;

public class FindUserLiveTask extends BaseTask<String, UserLive> {
	
	public FindUserLiveTask(Context context) {
		super(context);
	}

	@Override
	protected UserLive doInBackground(String... params) {
		QzoneApiImpl qzoneApi = new QzoneApiImpl();
		UserLive userLives = null;
		try {
			String userJson = qzoneApi.findUserLiveInfos(mContext, params);
			UserLiveBuilder userLiveBuild = new UserLiveBuilder();
			userLives = userLiveBuild.build(userJson);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return userLives;
	}

}
