/*
 * Background task that fetches the album list and parses it with AlbumJsonBuilder into AlbumModel
 * objects. The whole params array is handed on, so it must hold page and limit, plus a class id in
 * JXT builds. A connection failure is passed to publishProgress, and the task returns null instead
 * of a list.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.AlbumJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

import java.util.List;

public class FindAlbumTask extends BaseTask<String, List<AlbumModel>> {

	public FindAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected List<AlbumModel> doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		JsonBuilder<List<AlbumModel>> builder = new AlbumJsonBuilder();
		List<AlbumModel> list = null;
		try {
			String json = service.findAlbumList(mContext, params);
			list = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return list;
	}
}
