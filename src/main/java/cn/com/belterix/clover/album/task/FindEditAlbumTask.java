/*
 * Edits an album in the background by passing the first four params to findEditAlbum.
 * DeletePicturesJsonBuilder parses the reply, so the result has the same DeletePicturesModle shape
 * as in the delete tasks. An AlbumConnectException from either step is published as progress and
 * null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.DeletePicturesJsonBuilder;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;

public class FindEditAlbumTask extends BaseTask<String, DeletePicturesModle> {
	
	public FindEditAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected DeletePicturesModle doInBackground(String... params) {
		PhotoAlbumApi photoAlbumApi = new PhotoAlbumApiImpl();
		DeletePicturesJsonBuilder builder = new DeletePicturesJsonBuilder();
		DeletePicturesModle type = null;
		try {
			String camea = photoAlbumApi.findEditAlbum(mContext, params[0], params[1],
					params[2], params[3]);
			type = builder.build(camea);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return type;
	}

}
