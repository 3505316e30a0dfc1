/*
 * Connects the attendee list screen's two views to its fields: bind finds each id in source and
 * casts it into the target field, and unbind sets both fields back to null.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class ActivityAttendListActivity$$ViewBinder<T extends cn.com.belterix.activity.ActivityAttendListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field text only labels the error the finder raises when this required view is
    // missing or cannot be cast.
    view = (View) finder.findRequiredView(source, R.id.rlv_attend_list, "field 'rlv_attend_list'");
    target.rlv_attend_list = (RefreshListView) finder.castView(view, R.id.rlv_attend_list, "field 'rlv_attend_list'");
    view = (View) finder.findRequiredView(source, R.id.layout_no_data, "field 'layout_no_data'");
    target.layout_no_data = (LinearLayout) finder.castView(view, R.id.layout_no_data, "field 'layout_no_data'");
  }

  @Override public void unbind(T target) {
    target.rlv_attend_list = null;
    target.layout_no_data = null;
  }
}
