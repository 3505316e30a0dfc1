/*
 * Background task that loads a group album: the context and the first four Long arguments go to
 * GroupApiImpl.getGroupAlbum, and Gson parses the returned JSON text into a GroupAlbumModel. Any
 * exception is published as an HttpConnectException, and null is returned.
 */
package cn.com.belterix.groupcenter.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.groupcenter.api.GroupApi;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;

import com.google.gson.Gson;

public class GetGroupAlbumTask extends BaseTask<Long, GroupAlbumModel> {

	public GetGroupAlbumTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupAlbumModel doInBackground(Long... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupAlbumModel	rm = null;
		try {
			// Fewer than four arguments throw here; that exception is caught and reported the same
			// way as a network failure.
			String result = service.getGroupAlbum(mContext,params[0],params[1],params[2],params[3]);
			rm = gson.fromJson(result, GroupAlbumModel.class);
		} catch (Exception e) {
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return rm;
	}
	
}
