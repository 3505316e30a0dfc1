/*
 * Background task that deletes one class album: params[0] is the album id, which is passed to
 * PhotoAlbumApiImpl.deleteClassAlbum, and the raw response string is returned. On
 * HttpConnectException the exception goes out through publishProgress and null is returned.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;

public class DeleteClassAlbumTask extends BaseTask<String, String> {

	public DeleteClassAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		String json = null;
		try {
			json = service.deleteClassAlbum(mContext, params[0]);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return json;
	}
}
