/*
 * Finds five required views by id in the source and stores them in the fragment's fields: header
 * title, back control, operate text, list and empty view. The two plain View fields take the found
 * view without a cast. unbind sets all five to null, so the fragment drops its view references.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ParentListFragment$$ViewBinder<T extends ParentListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    target.back = view;
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operateTv'");
    target.operateTv = finder.castView(view, R.id.header_operate, "field 'operateTv'");
    view = finder.findRequiredView(source, R.id.class_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.class_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
  }

  /**
   * Mirrors bind field by field; a field added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.back = null;
    target.operateTv = null;
    target.listView = null;
    target.emptyView = null;
  }
}
