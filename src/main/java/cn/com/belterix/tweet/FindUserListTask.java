/*
 * Background task that sends its string parameters to the service's findUserList call and parses
 * the reply into LikeUser objects with UserBuilder. On HttpConnectException it hands the exception
 * to publishProgress and returns null.
 */
package cn.com.belterix.tweet;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.UserBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.tweet.entity.LikeUser;

import java.util.List;

public class FindUserListTask extends BaseTask<String, List<LikeUser>> {
	public FindUserListTask(Context mContext) {
		super(mContext);

	}

	@Override
	protected List<LikeUser> doInBackground(String... params) {
		List<LikeUser> list = null;
		QzoneApi service = new QzoneApiImpl();
		try {
			String result = service.findUserList(mContext,params);
			list = new UserBuilder().build(result);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return list;
	}
}
