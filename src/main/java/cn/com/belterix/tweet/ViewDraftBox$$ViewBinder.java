/*
 * Connects ViewDraftBox's list view and load-failure view to its fields by resource id, casting
 * the list one to ListView; unbind sets both fields back to null.
 */
package cn.com.belterix.tweet;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ViewDraftBox$$ViewBinder<T extends ViewDraftBox> implements ButterKnife.ViewBinder<T> {
  /**
   * Writes the target's fields directly, so those fields must not be private.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'emptyTips'");
    target.emptyTips = view;
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.emptyTips = null;
  }
}
