/*
 * Uploads pictures to a group album on a background thread and parses the server's JSON reply into
 * a GroupNoticePubModel; any failure is reported through publishProgress and the result is null.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;

import com.google.gson.Gson;

import java.util.List;

public class GroupAlbumTask extends BaseTask<Object, GroupNoticePubModel> {

	@Override
	protected GroupNoticePubModel doInBackground(Object... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupNoticePubModel model = null;
		try {
			// Expects five String arguments followed by a List, in that order. The casts sit
			// inside the try, so a wrong type or a short array is caught and reported instead of
			// thrown.
			String result = service.groupUpPicture(mContext,
				(String) params[0],
				(String) params[1],
				(String) params[2],
				(String) params[3],
				(String) params[4],
				(List) params[5],
				null);
			model = gson.fromJson(result, GroupNoticePubModel.class);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return model;
	}

}
