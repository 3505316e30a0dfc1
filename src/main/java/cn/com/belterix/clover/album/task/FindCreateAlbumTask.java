/*
 * Creates an album through the album API in the background. The first four params go in order to
 * findCreatAlbum, and CreateAlbumJsonBuilder turns the reply into a CreateAlbumModel. An
 * AlbumConnectException from either step is published as progress, and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.CreateAlbumJsonBuilder;
import cn.com.belterix.classcenter.bean.CreateAlbumModel;

public class FindCreateAlbumTask extends BaseTask<String, CreateAlbumModel> {
	
	public FindCreateAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected CreateAlbumModel doInBackground(String... params) {
		PhotoAlbumApi photoAlbumApi = new PhotoAlbumApiImpl();
		CreateAlbumJsonBuilder builder = new CreateAlbumJsonBuilder();
		CreateAlbumModel type = null;
		try {
			String albumID = photoAlbumApi.findCreatAlbum(mContext, params[0],
					params[1], params[2], params[3]);
			type = builder.build(albumID);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return type;
	}

}
