/*
 * Loads the list of classes that can be joined, using two String arguments, and parses the reply
 * with JoinClassJsonBuilder. On AlbumConnectException the error is published and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinClassJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.classcenter.bean.JoinClassModel;

import java.util.List;

public class JoinGetClassTask extends BaseTask<String, List<JoinClassModel>>{

	public JoinGetClassTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<JoinClassModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JsonBuilder<List<JoinClassModel>> builder = new JoinClassJsonBuilder();
		List<JoinClassModel> list = null;
		try {
			// Both the first and second arguments are passed through. An array with fewer than two
			// elements raises an exception that this catch does not handle.
			String result = service.getJoinClassString(mContext, params[0], params[1]);
			list = builder.build(result);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return list;
	}

}
