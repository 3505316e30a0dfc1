/*
 * Fills the four @Bind fields of RssListView from the source by resource id, using ButterKnife's
 * findRequiredView so that a missing id fails instead of leaving a field null. The list view is
 * cast to RefreshListView, and unbind sets all four fields back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class RssListView$$ViewBinder<T extends RssListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_rss_listview, "field 'rssListview'");
    target.rssListview = finder.castView(view, R.id.view_rss_listview, "field 'rssListview'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  /**
   * Clearing the fields lets the target drop its references to the old layout's views.
   */
  @Override public void unbind(T target) {
    target.rssListview = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
