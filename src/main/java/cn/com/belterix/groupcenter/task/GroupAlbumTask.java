package cn.com.belterix.groupcenter.task;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.groupcenter.api.GroupApi;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class GroupAlbumTask extends BaseTask<Object, GroupNoticePubModel> {

	/**
	 * The first five parameters must be Strings and the sixth a List<File>; a wrong type throws
	 * ClassCastException, which is caught and reported like a network failure.
	 */
	@Override
	protected GroupNoticePubModel doInBackground(Object... params) {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		GroupNoticePubModel rm = null;
		try {
			String result = service.groupUpPicture(mContext,(String)params[0],(String)params[1],(String)params[2],(String)params[3],(String)params[4],(List<File>)params[5],null);
			rm = gson.fromJson(result, GroupNoticePubModel.class);
		} catch (Exception e) {
			// Failures are reported as progress and the result stays null.
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return rm;
	}
}
