/*
 * Loads the list of levels that can be joined, using one String argument, and parses the reply
 * with JoinLevelJsonBuilder. On AlbumConnectException the error is published and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinLevelJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.classcenter.bean.JoinLevelModel;

import java.util.List;

public class JoinGetLevelTask extends BaseTask<String, List<JoinLevelModel>> {

	public JoinGetLevelTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<JoinLevelModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JsonBuilder<List<JoinLevelModel>> builder = new JoinLevelJsonBuilder();
		List<JoinLevelModel> list = null;
		try {
			// Only params[0] is used. An empty array raises an exception that this catch does not
			// handle.
			String result = service.getJoinLevelString(mContext, params[0]);
			list = builder.build(result);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return list;
	}

}
