/*
 * Joins a chosen class in the background by passing params[0] and params[1] to
 * ClassesApiImpl.JoinClassById and returning the raw reply string. A connection failure is not
 * published anywhere; the caller only receives null.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;

/**
 * 选中班级加入班级
 */
public class JoinClassByIdTask extends BaseTask<String, String> {
	public JoinClassByIdTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		String result = null;
		try {
			result = service.JoinClassById(mContext,params[0],params[1]);
		} catch (HttpConnectException e) {
		}
		return result;
	}
}
