/*
 * Connects the activity's list, filter strip and empty-state view to their layout views. bind
 * looks up each required view by id through the Finder, casts it to the field's type and stores it
 * on the target, and unbind clears the same four fields.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class HomeWorkListActivity$$ViewBinder<T extends HomeWorkListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = (IXListView) finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.sift_scroll, "field 'sift_scroll'");
    target.sift_scroll = (HorizontalScrollView) finder.castView(view, R.id.sift_scroll, "field 'sift_scroll'");
    view = finder.findRequiredView(source, R.id.sift_layout, "field 'sift_layout'");
    target.sift_layout = (LinearLayout) finder.castView(view, R.id.sift_layout, "field 'sift_layout'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // emptyView is declared as a plain View, so the found view is stored without a cast.
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the target's references to the views bound above.
    target.mListView = null;
    target.sift_scroll = null;
    target.sift_layout = null;
    target.emptyView = null;
  }
}
