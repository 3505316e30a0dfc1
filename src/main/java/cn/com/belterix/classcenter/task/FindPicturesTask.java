/*
 * Background task that loads one page of an album's pictures: params are album id, page and limit,
 * passed as strings to findPictures. PicturesJsonBuilder turns the reply into a list of
 * PicturesModle. On a connection failure the exception goes to publishProgress and null is
 * returned.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.PicturesModle;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.PicturesJsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

import java.util.List;

public class FindPicturesTask extends BaseTask<String, List<PicturesModle>> {

	public FindPicturesTask(Context context) {
		super(context);
	}

	@Override
	protected List<PicturesModle> doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		PicturesJsonBuilder builder = new PicturesJsonBuilder();
		List<PicturesModle> list = null;
		try {
			String json = service.findPictures(mContext, params[0], params[1], params[2]);
			list = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return list;
	}
}
