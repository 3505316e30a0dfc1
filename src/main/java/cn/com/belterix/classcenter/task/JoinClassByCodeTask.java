/*
 * Joins a class by code in the background: params[0] is sent to ClassesApiImpl.JoinClassByCode,
 * and JoinClassBuilder parses the reply into a JoinClassResult. On a connection failure the
 * exception is published as progress and null is returned.
 */
package cn.com.belterix.classcenter.task;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.classcenter.bean.JoinClassResult;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.JoinClassBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

/**
 * 填写班级code加入班级
 */
public class JoinClassByCodeTask extends BaseTask<String, JoinClassResult> {
	@Override
	protected JoinClassResult doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JoinClassResult result = null;
		try {
			String json = service.JoinClassByCode(mContext,params[0]);
			JoinClassBuilder builder = new JoinClassBuilder();
			result = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return result;
	}

}
