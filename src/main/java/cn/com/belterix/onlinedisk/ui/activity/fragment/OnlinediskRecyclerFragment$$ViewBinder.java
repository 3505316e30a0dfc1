/*
 * Binds and releases the fragment's list and empty-state views for ButterKnife: bind looks up both
 * required views in the source, failing if either id is missing, and assigns them to the target's
 * package-visible fields, and unbind sets both fields back to null.
 */
package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class OnlinediskRecyclerFragment$$ViewBinder<T extends cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskRecyclerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_list, "field 'listview'");
    target.listview = finder.castView(view, R.id.file_list, "field 'listview'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.listview = null;
    target.emptyView = null;
  }
}
