/*
 * Fetches grade entries in the background: params[0] and params[1] go to
 * ClassesApiImpl.getJoinGradeString, and JoinGradeJsonBuilder turns the reply into a list of
 * JoinGradeModel. The builder is held through the generic JsonBuilder interface. On a connection
 * failure the exception goes to publishProgress and the list stays null.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.classcenter.bean.JoinGradeModel;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.JoinGradeJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

import java.util.List;

public class JoinGetGradeTask extends BaseTask<String, List<JoinGradeModel>> {

	public JoinGetGradeTask(Context context) {
		super(context);
	}

	@Override
	protected List<JoinGradeModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JsonBuilder<List<JoinGradeModel>> builder = new JoinGradeJsonBuilder();
		List<JoinGradeModel> grades = null;
		try {
			String json = service.getJoinGradeString(mContext, params[0], params[1]);
			grades = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return grades;
	}
}
