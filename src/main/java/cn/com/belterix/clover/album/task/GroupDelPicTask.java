/*
 * Deletes group pictures on a background thread using four String arguments and parses the JSON
 * reply into a GroupDeleteNoticeModel. It returns null after reporting any error through
 * publishProgress.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;

import com.google.gson.Gson;

public class GroupDelPicTask extends
		BaseTask<String, GroupDeleteNoticeModel> {

	public GroupDelPicTask(Context mContext) {
		super(mContext);
	}
	
	@Override
	protected GroupDeleteNoticeModel doInBackground(String... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupDeleteNoticeModel model = null;
		try {
			// Needs at least four arguments; a shorter array throws inside the try and is reported
			// as an AlbumConnectException.
			String result = service.groupDelPictures(mContext, 
					params[0], params[1], params[2], params[3]);
			model = gson.fromJson(result, GroupDeleteNoticeModel.class);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return model;
	}

}
