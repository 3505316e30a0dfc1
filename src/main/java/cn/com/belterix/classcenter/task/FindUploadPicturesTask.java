/*
 * Background task that uploads pictures to an album and parses the reply with
 * UploadPicturesBuilder into an UploadPicturesModle; a connection failure goes to publishProgress
 * and null is returned.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.UploadPicturesModle;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.UploadPicturesBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

import java.io.File;
import java.util.List;

public class FindUploadPicturesTask extends BaseTask<Object, UploadPicturesModle> {

	public FindUploadPicturesTask(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected UploadPicturesModle doInBackground(Object... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		UploadPicturesBuilder builder = new UploadPicturesBuilder();
		UploadPicturesModle modle = null;
		try {
			// params are album id, description and a List of File; the first two are converted
			// with toString, and because the cast is unchecked, element types are checked only
			// when the API reads each File.
			String json = service.findUploadPictures(mContext, 
					params[0].toString(), params[1].toString(), (List<File>) params[2]);
			modle = builder.build(json);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return modle;
	}
}
