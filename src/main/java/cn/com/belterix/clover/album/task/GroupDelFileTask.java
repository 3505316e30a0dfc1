/*
 * Deletes a group file on a background thread using three String arguments and parses the JSON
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

public class GroupDelFileTask extends
		BaseTask<String, GroupDeleteNoticeModel> {

	public GroupDelFileTask(Context mContext) {
		super(mContext);
	}
	
	@Override
	protected GroupDeleteNoticeModel doInBackground(
			String... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupDeleteNoticeModel model = null;
		try {
			// Only the first three arguments are read, and any extra ones are ignored. An array
			// shorter than three throws inside the try and is reported.
			String result = service.groupDelFile(mContext, params[0], params[1], params[2]);
			model = gson.fromJson(result, GroupDeleteNoticeModel.class);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return model;
	}

}
