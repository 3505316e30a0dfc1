/*
 * Fetches honour wall data on a background thread and builds a HonourWallModle from the reply. A
 * connection error is published as progress and the result is null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApi;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.album.api.builder.HonourWallBuilder;
import cn.com.belterix.tweet.entity.HonourWallModle;

public class HonourWallTask extends BaseTask<String, HonourWallModle>{

	public HonourWallTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected HonourWallModle doInBackground(String... params) {
		QzoneApi service = new QzoneApiImpl();
		HonourWallModle modle = null;
		try {
			// The whole argument array is forwarded unchanged, so findHonour decides what it means
			// and how long it must be. Only AlbumConnectException is caught here.
			String result = service.findHonour(mContext, params);
			HonourWallBuilder builder = new HonourWallBuilder();
			modle = builder.build(result);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return modle;
	}

}
