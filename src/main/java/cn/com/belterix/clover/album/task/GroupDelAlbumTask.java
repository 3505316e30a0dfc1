/*
 * Deletes a group album on a background thread using three Long arguments and turns the JSON reply
 * into a GroupDeleteNoticeModel. It returns null after reporting any error through
 * publishProgress.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;

import com.google.gson.Gson;

public class GroupDelAlbumTask extends
		BaseTask<Long, GroupDeleteNoticeModel> {

	public GroupDelAlbumTask(Context mContext) {
		super(mContext);
	}
	
	@Override
	protected GroupDeleteNoticeModel doInBackground(
			Long... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupDeleteNoticeModel model = null;
		try {
			String result = service.groupDeleteAlbum(mContext, 
					params[0], params[1], params[2]);
			model = gson.fromJson(result, GroupDeleteNoticeModel.class);
		} catch (Exception e) {
			// Every exception, including a JSON parse failure, is rewrapped with only its message,
			// so callers see a single exception type.
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return model;
	}
}
