/*
 * Fetches a course list on a background thread and builds ClassCourse objects from the reply. Both
 * connection exception types are published as progress and the list stays null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.ClassCourseBuilder;
import cn.com.belterix.weike.bean.ClassCourse;

import java.util.List;

public class SelectCourseTask extends BaseTask<String, List<ClassCourse>> {

	public SelectCourseTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<ClassCourse> doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		String result = null;
		List<ClassCourse> list = null;
		try {
			// The whole argument array is forwarded, so findCourseList decides how many values it
			// needs.
			result = service.findCourseList(mContext, params);
			ClassCourseBuilder builder = new ClassCourseBuilder();
			list = builder.build(result);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} catch (HttpConnectException e) {
			publishProgress(e);
		}
		return list;
	}

}
