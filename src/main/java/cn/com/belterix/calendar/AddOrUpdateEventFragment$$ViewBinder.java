/*
 * Connects each annotated view field of the event add/update fragment to its view in an inflated
 * layout, and later releases those references. bind looks up each id under source through the
 * finder, as a required view, and assigns the result to the matching field on target. unbind sets
 * the same fourteen fields back to null so the views are no longer held by the fragment.
 */
package cn.com.belterix.calendar;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class AddOrUpdateEventFragment$$ViewBinder<T extends cn.com.belterix.calendar.AddOrUpdateEventFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. The quoted string in each call names the field and is
    // the description the finder is given for that lookup.
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    // Fields typed as a View subclass go through castView, which converts the found view to the
    // field's type; plain View fields such as backV are assigned directly.
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operateTv'");
    target.operateTv = finder.castView(view, R.id.header_operate, "field 'operateTv'");
    view = finder.findRequiredView(source, R.id.calendar_add_act_choose_date, "field 'timeSelectorV'");
    target.timeSelectorV = view;
    view = finder.findRequiredView(source, R.id.addActContent, "field 'inputEdit'");
    target.inputEdit = finder.castView(view, R.id.addActContent, "field 'inputEdit'");
    view = finder.findRequiredView(source, R.id.addActSecrity, "field 'secrityGroup'");
    target.secrityGroup = finder.castView(view, R.id.addActSecrity, "field 'secrityGroup'");
    view = finder.findRequiredView(source, R.id.linear_choose_addtype, "field 'typeSelectorV'");
    target.typeSelectorV = view;
    view = finder.findRequiredView(source, R.id.addActCalendar, "field 'typeSpinner'");
    target.typeSpinner = finder.castView(view, R.id.addActCalendar, "field 'typeSpinner'");
    view = finder.findRequiredView(source, R.id.activity_privacy_view, "field 'privacyView'");
    target.privacyView = view;
    view = finder.findRequiredView(source, R.id.task_priority_view, "field 'priorityView'");
    target.priorityView = view;
    view = finder.findRequiredView(source, R.id.addTaskPropertity, "field 'priorityGroup'");
    target.priorityGroup = finder.castView(view, R.id.addTaskPropertity, "field 'priorityGroup'");
    view = finder.findRequiredView(source, R.id.addStartActHour, "field 'startHour'");
    target.startHour = finder.castView(view, R.id.addStartActHour, "field 'startHour'");
    view = finder.findRequiredView(source, R.id.addEndActHour, "field 'endHour'");
    target.endHour = finder.castView(view, R.id.addEndActHour, "field 'endHour'");
    view = finder.findRequiredView(source, R.id.contentlength, "field 'lengthTips'");
    target.lengthTips = finder.castView(view, R.id.contentlength, "field 'lengthTips'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields bind filled, so after unbind every bound view reference on the
    // target is null and any later use of one fails.
    target.title = null;
    target.backV = null;
    target.operateTv = null;
    target.timeSelectorV = null;
    target.inputEdit = null;
    target.secrityGroup = null;
    target.typeSelectorV = null;
    target.typeSpinner = null;
    target.privacyView = null;
    target.priorityView = null;
    target.priorityGroup = null;
    target.startHour = null;
    target.endHour = null;
    target.lengthTips = null;
  }
}
