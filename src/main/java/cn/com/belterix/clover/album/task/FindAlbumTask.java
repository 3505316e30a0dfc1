/*
 * Loads a list of albums off the main thread. The whole params array goes unchanged to
 * findAlbumList, and AlbumJsonBuilder turns the JSON reply into AlbumModel objects. If either step
 * throws AlbumConnectException, the error is published as progress and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.AlbumJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.classcenter.bean.AlbumModel;

import java.util.List;

public class FindAlbumTask extends BaseTask<String, List<AlbumModel>> {
	
	public FindAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected List<AlbumModel> doInBackground(String... params) {
		PhotoAlbumApi photoAlbumApi = new PhotoAlbumApiImpl();
		JsonBuilder<List<AlbumModel>> builder = new AlbumJsonBuilder();
		List<AlbumModel> albumList = null;
		try {
			// Forwards the whole params array, so findAlbumList decides how many entries are
			// needed and in what order.
			String albumJson = photoAlbumApi.findAlbumList(mContext, params);
			albumList = builder.build(albumJson);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return albumList;
	}

}
