/*
 * Background task that loads classes through ClassesApiImpl.findClassesByUid with the first two
 * params and parses the reply with ClassJsonBuilder.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.ClassJsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.schoolreport.ClassModel;

import java.util.ArrayList;
import java.util.List;

public class FindClassesTask extends BaseTask<String, List<ClassModel>> {

	/**
	 * This constructor calls super(context), like the other tasks, so context is passed on
	 * to the base class.
	 */
	public FindClassesTask(Context context) {
		super(context);
	}

	@Override
	protected List<ClassModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		ClassJsonBuilder builder = new ClassJsonBuilder();
		List<ClassModel> classes = new ArrayList<ClassModel>();
		try {
			String json = service.findClassesByUid(mContext, params[0], params[1]);
			// Any exception, including a parse failure or a null parse result, becomes an
			// HttpConnectException carrying only the message; addAll runs only after build
			// returns, so the caller always gets a list, which is empty on failure.
			classes.addAll(builder.build(json));
		} catch (Exception e) {
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return classes;
	}
}
