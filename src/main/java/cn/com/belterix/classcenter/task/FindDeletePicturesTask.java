/*
 * Background task that deletes pictures from an album: params[0] is the album id and params[1] the
 * moduleTypeId value, both sent through findDeletePictures. The reply is parsed by
 * DeletePicturesJsonBuilder; on a connection failure the exception goes to publishProgress and the
 * task returns null.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.DeletePicturesJsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

public class FindDeletePicturesTask extends BaseTask<String, DeletePicturesModle> {

	public FindDeletePicturesTask(Context context) {
		super(context);
	}

	@Override
	protected DeletePicturesModle doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		DeletePicturesJsonBuilder builder = new DeletePicturesJsonBuilder();
		DeletePicturesModle modle = null;
		try {
			String json = service.findDeletePictures(mContext, params[0], params[1]);
			modle = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return modle;
	}
}
