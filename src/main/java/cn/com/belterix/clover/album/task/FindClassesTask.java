/*
 * Fetches the classes for a user in the background. It calls findClassesByUid with params[0] and
 * params[1] and parses the JSON with ClassJsonBuilder.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.ClassJsonBuilder;
import cn.com.belterix.schoolreport.ClassModel;

import java.util.ArrayList;
import java.util.List;

public class FindClassesTask extends BaseTask<String, List<ClassModel>>{

	public FindClassesTask(Context context) {
		super(context);
	}

	@Override
	protected List<ClassModel> doInBackground(String... params) {
		ClassesApi classApi = new ClassesApiImpl();
		ClassJsonBuilder builder = new ClassJsonBuilder();
		// Starts as an empty list, so the task never returns null; addAll runs last, so after any
		// failure the list is still empty.
		List<ClassModel> classes = new ArrayList<ClassModel>();
		
		try {
			String classjson = classApi.findClassesByUid(mContext, params[0], params[1]);
			classes.addAll(builder.build(classjson));
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return classes;
	}

}
