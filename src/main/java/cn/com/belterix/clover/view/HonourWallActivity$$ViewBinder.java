/*
 * Connects HonourWallActivity's two ListView fields to their layout ids, failing with the quoted
 * field description when a view is absent; unbind sets both back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class HonourWallActivity$$ViewBinder<T extends HonourWallActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.honours_listview, "field 'honourListView'");
    target.honourListView = finder.castView(view, R.id.honours_listview, "field 'honourListView'");
    view = finder.findRequiredView(source, R.id.un_honours_listview, "field 'unHonourListView'");
    target.unHonourListView = finder.castView(view, R.id.un_honours_listview, "field 'unHonourListView'");
  }

  /**
   * Unbinding drops the list references so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.honourListView = null;
    target.unHonourListView = null;
  }
}
