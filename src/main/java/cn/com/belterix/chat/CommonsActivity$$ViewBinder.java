/*
 * Fills the four view fields of a CommonsActivity from its layout and clears them again. bind
 * looks up each id with findRequiredView and casts only the list to RefreshListView, leaving the
 * other three as plain View. unbind nulls every field so none still references a view.
 */
package cn.com.belterix.chat;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class CommonsActivity$$ViewBinder<T extends CommonsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.<RefreshListView>castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
