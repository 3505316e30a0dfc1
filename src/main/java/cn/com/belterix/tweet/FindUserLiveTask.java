/*
 * Background task that passes its string parameters to findUserLiveInfos and turns the reply into
 * a single UserLive with UserLiveBuilder. If the request throws HttpConnectException, the
 * exception goes to publishProgress and the returned result is null.
 */
package cn.com.belterix.tweet;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.UserLiveBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.tweet.entity.UserLive;

public class FindUserLiveTask extends BaseTask<String, UserLive> {
	public FindUserLiveTask(Context mContext) {
		super(mContext);

	}

	@Override
	protected UserLive doInBackground(String... params) {
		UserLive list = null;
		QzoneApiImpl service = new QzoneApiImpl();
		try {
			String result = service.findUserLiveInfos(mContext,params);
			UserLiveBuilder builder = new UserLiveBuilder();
			list = builder.build(result);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return list;
	}
}
