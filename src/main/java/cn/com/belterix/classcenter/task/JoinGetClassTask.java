/*
 * Fetches class entries in the background: params[0] and params[1] go to
 * ClassesApiImpl.getJoinClassString, and JoinClassJsonBuilder turns the reply into a list of
 * JoinClassModel. The builder is held through the generic JsonBuilder interface. On a connection
 * failure the exception goes to publishProgress and the list stays null.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.classcenter.bean.JoinClassModel;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.JoinClassJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

import java.util.List;

public class JoinGetClassTask extends BaseTask<String, List<JoinClassModel>> {

	public JoinGetClassTask(Context context) {
		super(context);
	}

	@Override
	protected List<JoinClassModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JsonBuilder<List<JoinClassModel>> builder = new JoinClassJsonBuilder();
		List<JoinClassModel> classes = null;
		try {
			String json = service.getJoinClassString(mContext, params[0], params[1]);
			classes = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return classes;
	}
}
