/*
 * Background task that creates an album. Its params are class id, power, name and description, in
 * that order, and they are sent through findCreatAlbum. CreateAlbumJsonBuilder parses the response
 * into a CreateAlbumModel. On a connection failure the exception goes to publishProgress and null
 * is returned.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.CreateAlbumModel;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.CreateAlbumJsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

public class FindCreateAlbumTask extends BaseTask<String, CreateAlbumModel> {

	public FindCreateAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected CreateAlbumModel doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		CreateAlbumJsonBuilder builder = new CreateAlbumJsonBuilder();
		CreateAlbumModel model = null;
		try {
			String json = service.findCreatAlbum(mContext, params[0], params[1], params[2], params[3]);
			model = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return model;
	}
}
