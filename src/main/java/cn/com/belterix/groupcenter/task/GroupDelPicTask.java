/*
 * Background task that deletes group pictures: the context and the first four String arguments go
 * to GroupApiImpl.groupDelPictures, and Gson parses the JSON reply into a GroupDeleteNoticeModel.
 * Any exception is published as an HttpConnectException, and null is returned.
 */
package cn.com.belterix.groupcenter.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.groupcenter.api.GroupApi;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;

import com.google.gson.Gson;

public class GroupDelPicTask extends BaseTask<String, GroupDeleteNoticeModel>{

	public GroupDelPicTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupDeleteNoticeModel doInBackground(String... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupDeleteNoticeModel	rm = null;
		try {
			// Fewer than four arguments throw here; that exception is caught and reported like a
			// network failure.
			String result = service.groupDelPictures(mContext,params[0],params[1],params[2],params[3]);
			rm = gson.fromJson(result, GroupDeleteNoticeModel.class);
		} catch (Exception e) {
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return rm;
	}

}
