package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;

import com.google.gson.Gson;

/**
 * 查看班群相册
 *
 */
public class GetGroupAlbumTask extends BaseTask<Long, GroupAlbumModel> {
	/**
	 * Loads one group album: the first four Long params go in order to getGroupAlbum, and the
	 * reply is mapped onto GroupAlbumModel.
	 */
	public GetGroupAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected GroupAlbumModel doInBackground(Long... params) {
		GroupApi groupApi = new GroupApiImpl();
		// Gson maps the reply directly onto GroupAlbumModel, with no JsonBuilder step as in the
		// album tasks.
		Gson gson = new Gson();
		GroupAlbumModel result = null;
		try {
			// Any exception, including too few params or bad JSON, is reported as
			// HttpConnectException and the task returns null.
			String reuString = groupApi.getGroupAlbum(mContext, params[0], params[1],params[2], params[3]);
			result = gson.fromJson(reuString, GroupAlbumModel.class);
		} catch (Exception e) {
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return result;
	}
}
