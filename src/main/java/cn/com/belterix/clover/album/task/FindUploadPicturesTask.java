/*
 * Uploads pictures through the album API and returns the parsed reply. The task takes Object
 * params so that two string values and a list of strings can travel together.
 * UploadPicturesBuilder turns the reply into an UploadPicturesModle. An AlbumConnectException is
 * published as progress and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.UploadPicturesBuilder;
import cn.com.belterix.classcenter.bean.UploadPicturesModle;

import java.util.List;

public class FindUploadPicturesTask extends BaseTask<Object, UploadPicturesModle> {
	public FindUploadPicturesTask(Context context) {
		super(context);
	}

	@Override
	protected UploadPicturesModle doInBackground(Object... params) {
		PhotoAlbumApi photoAlbumApi = new PhotoAlbumApiImpl();
		UploadPicturesBuilder builder = new UploadPicturesBuilder();
		UploadPicturesModle type = null;
		try {
			// params[0] and params[1] are converted with toString, so neither may be null.
			// params[2] must be a List; its element type is not checked by the cast, only later
			// when elements are read.
			String camea = photoAlbumApi.findUploadPictures(mContext, params[0].toString(), params[1].toString(), (List<String>) params[2]);
			type = builder.build(camea);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return type;
	}

}
