/*
 * Background task that deletes a group file: the context and the first three String arguments go
 * to GroupApiImpl.groupDelFile, and Gson parses the JSON reply into a GroupDeleteNoticeModel. Any
 * exception is published as an HttpConnectException, and null is returned.
 */
package cn.com.belterix.groupcenter.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.groupcenter.api.GroupApi;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;

import com.google.gson.Gson;

public class GroupDelFileTask extends BaseTask<String, GroupDeleteNoticeModel> {

	public GroupDelFileTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupDeleteNoticeModel doInBackground(String... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupDeleteNoticeModel fm = null;
		try {
			// Fewer than three arguments throw here; that exception is caught and reported like a
			// network failure.
			String result = service.groupDelFile(mContext,params[0],params[1],params[2]);
			fm = gson.fromJson(result, GroupDeleteNoticeModel.class);
		} catch (Exception e) {
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return fm;
	}

}
