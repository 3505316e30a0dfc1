/*
 * Loads a picture list in the background. findPictures receives the first three params, and
 * PicturesJsonBuilder maps the JSON reply to a list of PicturesModle. If an AlbumConnectException
 * is thrown, it is published as progress first and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.PicturesJsonBuilder;
import cn.com.belterix.classcenter.bean.PicturesModle;

import java.util.List;

public class FindPicturesTask extends BaseTask<String, List<PicturesModle>> {
	
	public FindPicturesTask(Context context) {
		super(context);
	}

	@Override
	protected List<PicturesModle> doInBackground(String... params) {
		PhotoAlbumApi photoAlbumApi = new PhotoAlbumApiImpl();
		PicturesJsonBuilder builder = new PicturesJsonBuilder();
		List<PicturesModle> picturesList = null;
		try {
			String picturesJson = photoAlbumApi.findPictures(mContext, params[0], params[1], params[2]);
			picturesList = builder.build(picturesJson);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return picturesList;
	}

}
