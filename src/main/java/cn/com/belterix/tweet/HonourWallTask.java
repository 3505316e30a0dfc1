/*
 * Background task that sends its string parameters to findHonour and builds a HonourWallModle from
 * the reply with HonourWallBuilder. An HttpConnectException is passed to publishProgress, and the
 * returned result stays null.
 */
package cn.com.belterix.tweet;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.HonourWallBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.tweet.entity.HonourWallModle;

public class HonourWallTask extends BaseTask<String, HonourWallModle> {
	public HonourWallTask(Context mContext) {
		super(mContext);

	}

	@Override
	protected HonourWallModle doInBackground(String... params) {
		HonourWallModle list = null;
		QzoneApi service = new QzoneApiImpl();
		try {
			String result = service.findHonour(mContext,params);
			list = new HonourWallBuilder().build(result);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return list;
	}
}
