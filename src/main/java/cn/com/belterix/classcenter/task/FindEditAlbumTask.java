/*
 * Background task that edits an album: params are album id, power, name and description, in that
 * order, passed to findEditAlbum. The reply is parsed with the same DeletePicturesJsonBuilder and
 * model that picture deletion uses; a connection failure is passed to publishProgress and null is
 * returned.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.DeletePicturesJsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

public class FindEditAlbumTask extends BaseTask<String, DeletePicturesModle> {

	public FindEditAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected DeletePicturesModle doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		DeletePicturesJsonBuilder builder = new DeletePicturesJsonBuilder();
		DeletePicturesModle modle = null;
		try {
			String json = service.findEditAlbum(mContext, params[0], params[1], params[2], params[3]);
			modle = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return modle;
	}
}
