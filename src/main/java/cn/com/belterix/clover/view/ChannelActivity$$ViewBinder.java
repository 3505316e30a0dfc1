/*
 * Binds ChannelActivity's list and its three state views by id, and nulls them on unbind. The list
 * is cast to its field type, while the no-data, error and refresh views are stored as plain Views.
 * The quoted text describes each field to the finder.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ChannelActivity$$ViewBinder<T extends ChannelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
