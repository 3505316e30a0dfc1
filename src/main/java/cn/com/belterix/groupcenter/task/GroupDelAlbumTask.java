/*
 * Background task that deletes a group album: the context and the first three Long arguments go to
 * GroupApiImpl.groupDeleteAlbum, and Gson parses the JSON reply into a GroupDeleteNoticeModel. Any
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

public class GroupDelAlbumTask extends BaseTask<Long, GroupDeleteNoticeModel>{

	public GroupDelAlbumTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupDeleteNoticeModel doInBackground(Long... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupDeleteNoticeModel	rm = null;
		try {
			// If the call succeeds but parsing throws, rm is still null when it is returned, the
			// same as for a failed call.
			String result = service.groupDeleteAlbum(mContext,params[0],params[1],params[2]);
			rm = gson.fromJson(result, GroupDeleteNoticeModel.class);
		} catch (Exception e) {
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return rm;
	}

}
