/*
 * Searches schools in the background by passing all parameters to the register service's school
 * search and building a list of SchoolBean from the reply. On an HttpConnectException the error is
 * published as progress and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.account.api.RegisterApi;
import cn.com.belterix.account.api.RegisterApiImpl;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.SchoolBuilder;
import cn.com.belterix.clover.entity.SchoolBean;

import java.util.List;

public class SearchSchoolTask extends BaseTask<String, List<SchoolBean>>{

	public SearchSchoolTask(Context c) {
		super(c);
	}

	@Override
	protected List<SchoolBean> doInBackground(String... params) {
		RegisterApi service = new RegisterApiImpl();
		List<SchoolBean> list = null;
		try {
			String result = service.searchSchool(mContext, params);
			list = new SchoolBuilder().build(result);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return list;
	}

}
