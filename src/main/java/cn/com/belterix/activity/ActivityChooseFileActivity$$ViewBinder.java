/*
 * Binds the activity's gv_main field to the GridView with id gv_main. If that view is missing,
 * findRequiredView fails with the field name in its message.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ActivityChooseFileActivity$$ViewBinder<T extends cn.com.belterix.activity.ActivityChooseFileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.gv_main, "field 'gv_main'");
    target.gv_main = (GridView) finder.castView(view, R.id.gv_main, "field 'gv_main'");
  }

  @Override public void unbind(T target) {
    // Clears the reference so the unbound activity no longer holds the grid.
    target.gv_main = null;
  }
}
