/*
 * Binds the views of an inflated ClassPicturesFragement layout to the fragment's package-visible
 * fields, then clears them again. bind looks up each id in source and passes along the quoted
 * field text for the finder's error when a view is missing. unbind nulls the same seven fields.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

public class ClassPicturesFragement$$ViewBinder<T extends ClassPicturesFragement> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// gridView, pullToRefreshGridView and loading go through castView to their declared widget
		// types. The four state and container fields are plain View fields, so they are assigned
		// as found.
		view = finder.findRequiredView(source, R.id.widget_class_pics_fragement_gridview, "field 'gridView'");
		target.gridView = finder.castView(view, R.id.widget_class_pics_fragement_gridview, "field 'gridView'");
		view = finder.findRequiredView(source, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
		target.pullToRefreshGridView = finder.castView(view, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
		view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
		target.loading = finder.castView(view, R.id.loading, "field 'loading'");
		view = finder.findRequiredView(source, R.id.gridview_container, "field 'gridViewContainer'");
		target.gridViewContainer = view;
		view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
		target.nodataView = view;
		view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
		target.erroView = view;
		view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
		target.errFreshView = view;
	}

	/**
	 * After this, every bound field is null, so fragment code that runs later would see null
	 * views.
	 */
	@Override public void unbind(T target) {
		target.gridView = null;
		target.pullToRefreshGridView = null;
		target.loading = null;
		target.gridViewContainer = null;
		target.nodataView = null;
		target.erroView = null;
		target.errFreshView = null;
	}
}
