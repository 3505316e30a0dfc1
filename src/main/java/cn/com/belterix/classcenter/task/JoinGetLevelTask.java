package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.classcenter.bean.JoinLevelModel;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.JoinLevelJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

import java.util.List;

/**
 * Loads the levels of a school when joining a class by search. Takes one param, the school id,
 * unlike the grade and class tasks, which take two.
 */
public class JoinGetLevelTask extends BaseTask<String, List<JoinLevelModel>> {

	public JoinGetLevelTask(Context context) {
		super(context);
	}

	@Override
	protected List<JoinLevelModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JsonBuilder<List<JoinLevelModel>> builder = new JoinLevelJsonBuilder();
		List<JoinLevelModel> levels = null;
		try {
			// A failure publishes the exception and returns null.
			String json = service.getJoinLevelString(mContext, params[0]);
			levels = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return levels;
	}
}
