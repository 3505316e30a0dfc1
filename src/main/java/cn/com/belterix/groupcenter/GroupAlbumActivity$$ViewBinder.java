/*
 * Binds the six view fields of GroupAlbumActivity from its layout and later clears them. bind
 * looks up each required view by id in source through the ButterKnife Finder and assigns it to the
 * target. The grid view and the pull-to-refresh grid are cast to their declared field types, and
 * the four plain View fields are assigned as found. unbind nulls the same six fields so the
 * activity no longer holds the views.
 */
package cn.com.belterix.groupcenter;

import android.view.View;

import butterknife.ButterKnife;

public class GroupAlbumActivity$$ViewBinder<T extends cn.com.belterix.groupcenter.GroupAlbumActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field, and the Finder uses it when it reports a view that
    // is missing or cannot be cast.
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.widget_class_pics_fragement_gridview, "field 'gridView'");
    target.gridView = finder.castView(view, cn.com.belterix.clover.R.id.widget_class_pics_fragement_gridview, "field 'gridView'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
    target.pullToRefreshGridView = finder.castView(view, cn.com.belterix.clover.R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.gridview_container, "field 'gridViewContainer'");
    target.gridViewContainer = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  /**
   * Must clear exactly the fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.gridView = null;
    target.pullToRefreshGridView = null;
    target.gridViewContainer = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
