/*
 * Asks the server to join a class using the code in params[0] and builds a JoinClassResult from
 * the reply. Any AlbumConnectException is published and the result is null.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinClassBuilder;
import cn.com.belterix.classcenter.bean.JoinClassResult;

public class JoinClassByCodeTask extends BaseTask<String ,JoinClassResult>{

	@Override
	protected JoinClassResult doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JoinClassResult result = null;
		try {
			String _result = service.JoinClassByCode(mContext, params[0]);
			JoinClassBuilder builder = new JoinClassBuilder();
			// Builder failures of any other exception type are not caught here.
			result = builder.build(_result);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return result;
	}

}
