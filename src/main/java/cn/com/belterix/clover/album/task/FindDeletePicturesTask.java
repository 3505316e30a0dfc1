/*
 * Runs findDeletePictures from the album-package API with the first two params, and
 * DeletePicturesJsonBuilder builds a DeletePicturesModle from the reply. An AlbumConnectException
 * is published as progress and leaves the result null. FindDeleteAlbumTask follows the same steps,
 * but uses the class-center API and catches HttpConnectException.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.DeletePicturesJsonBuilder;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;

public class FindDeletePicturesTask extends BaseTask<String, DeletePicturesModle> {
	
	public FindDeletePicturesTask(Context context) {
		super(context);
	}

	@Override
	protected DeletePicturesModle doInBackground(String... params) {
		PhotoAlbumApi photoAlbumApi = new PhotoAlbumApiImpl();
		DeletePicturesJsonBuilder builder = new DeletePicturesJsonBuilder();
		DeletePicturesModle type = null;
		try {
			String camea = photoAlbumApi.findDeletePictures(mContext, params[0], params[1]);
			type = builder.build(camea);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return type;
	}

}
