/*
 * Loads the list of grades that can be joined, using two String arguments, and parses the reply
 * with JoinGradeJsonBuilder. On AlbumConnectException the error is published and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinGradeJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.classcenter.bean.JoinGradeModel;

import java.util.List;

public class JoinGetGradeTask extends BaseTask<String, List<JoinGradeModel>> {

	public JoinGetGradeTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<JoinGradeModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JsonBuilder<List<JoinGradeModel>> builder = new JoinGradeJsonBuilder();
		List<JoinGradeModel> list = null;
		try {
			// Both the first and second arguments are passed through. An array with fewer than two
			// elements raises an exception that this catch does not handle.
			String result = service.getJoinGradeString(mContext, params[0], params[1]);
			list = builder.build(result);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return list;
	}

}
