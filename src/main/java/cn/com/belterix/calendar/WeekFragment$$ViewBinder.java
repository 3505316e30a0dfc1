/*
 * Binds the twelve view fields of a WeekFragment to the views with matching ids inside source, and
 * unbind sets every one of them back to null. Each field is looked up with findRequiredView and
 * then cast to its declared type with castView, except backV, which is declared as a plain View.
 */
package cn.com.belterix.calendar;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * T may be WeekFragment or a subclass. The fields it assigns have no access modifier in
 * WeekFragment, so the binder has to sit in the same package to write them.
 */
public class WeekFragment$$ViewBinder<T extends cn.com.belterix.calendar.WeekFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description names the field in the error that ButterKnife raises when a required
   * view is absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.calendar_bt_delete, "field 'deleteActionBtn'");
    target.deleteActionBtn = finder.castView(view, R.id.calendar_bt_delete, "field 'deleteActionBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_addact, "field 'addActivityBtn'");
    target.addActivityBtn = finder.castView(view, R.id.calendar_bt_addact, "field 'addActivityBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_addtask, "field 'addTaskBtn'");
    target.addTaskBtn = finder.castView(view, R.id.calendar_bt_addtask, "field 'addTaskBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_reflash, "field 'refreshActionBtn'");
    target.refreshActionBtn = finder.castView(view, R.id.calendar_bt_reflash, "field 'refreshActionBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_choosemenu, "field 'switchActionBtn'");
    target.switchActionBtn = finder.castView(view, R.id.calendar_bt_choosemenu, "field 'switchActionBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_pre, "field 'preActionBtn'");
    target.preActionBtn = finder.castView(view, R.id.calendar_bt_pre, "field 'preActionBtn'");
    view = finder.findRequiredView(source, R.id.calendar_bt_next, "field 'nextActionBtn'");
    target.nextActionBtn = finder.castView(view, R.id.calendar_bt_next, "field 'nextActionBtn'");
    view = finder.findRequiredView(source, R.id.calendar_pb_reflash, "field 'progress'");
    target.progress = finder.castView(view, R.id.calendar_pb_reflash, "field 'progress'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    // backV is declared as View, so the found view is stored without a cast.
    target.backV = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.header_plus, "field 'plusImage'");
    target.plusImage = finder.castView(view, R.id.header_plus, "field 'plusImage'");
    view = finder.findRequiredView(source, R.id.calendar_week_title, "field 'calendarTitle'");
    target.calendarTitle = finder.castView(view, R.id.calendar_week_title, "field 'calendarTitle'");
  }

  /**
   * Drops every view reference, so the fragment stops holding its views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.deleteActionBtn = null;
    target.addActivityBtn = null;
    target.addTaskBtn = null;
    target.refreshActionBtn = null;
    target.switchActionBtn = null;
    target.preActionBtn = null;
    target.nextActionBtn = null;
    target.progress = null;
    target.backV = null;
    target.title = null;
    target.plusImage = null;
    target.calendarTitle = null;
  }
}
