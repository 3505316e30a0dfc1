/*
 * Calls findDeletePictures on the class-center album API with params[0] and params[1].
 * DeletePicturesJsonBuilder parses the reply into a DeletePicturesModle. This task catches
 * HttpConnectException, not AlbumConnectException; when one is thrown, it goes out as progress and
 * null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.DeletePicturesJsonBuilder;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;

public class FindDeleteAlbumTask extends BaseTask<String, DeletePicturesModle> {
	
	public FindDeleteAlbumTask(Context context) {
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
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return type;
	}

}
