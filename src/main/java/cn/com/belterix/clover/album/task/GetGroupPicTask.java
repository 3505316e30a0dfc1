/*
 * Loads the pictures of a group album: the first five Long params go in order to getGroupPic, and
 * Gson maps the reply straight onto GroupAlbumModel. Every exception, including too few params or
 * malformed JSON, is published as an AlbumConnectException that carries only the message, and the
 * task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;

import com.google.gson.Gson;

/**
 * 具体班群相册的照片
 *
 */
public class GetGroupPicTask extends BaseTask<Long, GroupAlbumModel> {
	public GetGroupPicTask(Context context) {
		super(context);
	}

	@Override
	protected GroupAlbumModel doInBackground(Long... params) {
		GroupApi groupApi = new GroupApiImpl();
		Gson gson = new Gson();
		GroupAlbumModel result = null;
		try {
			String reuString = groupApi.getGroupPic(mContext, params[0], params[1], params[2], params[3],params[4]);
			result = gson.fromJson(reuString, GroupAlbumModel.class);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return result;
	}
}
