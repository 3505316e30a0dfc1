/*
 * Loads a list of users in the background through the Qzone API. The whole params array goes to
 * findUserList, and UserBuilder turns the JSON into LikeUser objects. An AlbumConnectException
 * from either step is published as progress and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApi;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.album.api.builder.UserBuilder;
import cn.com.belterix.tweet.entity.LikeUser;

import java.util.List;

public class FindUserListTask extends BaseTask<String, List<LikeUser>> {
	
	public FindUserListTask(Context context) {
		super(context);
	}

	@Override
	protected List<LikeUser> doInBackground(String... params) {
		QzoneApi qzoneApi = new QzoneApiImpl();
		List<LikeUser> userLives = null;
		try {
			String userJson = qzoneApi.findUserList(mContext, params);
			UserBuilder userlistBuild = new UserBuilder();
			userLives = userlistBuild.build(userJson);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return userLives;
	}

}
