/*
 * Background task that loads group pictures: the context and the first five Long arguments go to
 * GroupApiImpl.getGroupPic, and the JSON reply is parsed into the same GroupAlbumModel type used
 * for albums. Any exception is published as an HttpConnectException, and null is returned.
 */
package cn.com.belterix.groupcenter.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.groupcenter.api.GroupApi;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;

import com.google.gson.Gson;

public class GetGroupPicTask extends BaseTask<Long, GroupAlbumModel>{

	public GetGroupPicTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupAlbumModel doInBackground(Long... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupAlbumModel	rm = null;
		try {
			// Needs at least five arguments; a shorter array throws, and that exception is caught
			// below like a network failure.
			String result = service.getGroupPic(mContext,params[0],params[1],params[2],params[3],params[4]);
			rm = gson.fromJson(result, GroupAlbumModel.class);
		} catch (Exception e) {
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return rm;
	}

}
