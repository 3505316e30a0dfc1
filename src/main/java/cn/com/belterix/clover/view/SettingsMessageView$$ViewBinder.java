/*
 * Connects each widget field of SettingsMessageView to its view in the layout, and later clears
 * those fields again. bind looks up every id through the finder and casts the result to the
 * field's declared type. If an id is absent, ButterKnife fails with the quoted field description.
 * unbind sets the same twenty fields back to null. bind must run before the activity touches any
 * of these fields, because the activity's setup code calls methods on them directly.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * The type bound T lets this binder fill any SettingsMessageView subclass, since it only assigns
 * fields declared in that class.
 */
public class SettingsMessageView$$ViewBinder<T extends SettingsMessageView> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder searches source for the views, and target receives them. Fields are assigned by
   * direct access, so they need at least package visibility in SettingsMessageView, which they
   * have.
   */
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A field typed as plain View takes the found view as it is. Typed fields, such as the
    // CheckBox below, go through castView, which reports the field description rather than a bare
    // ClassCastException when the layout element has another type.
    view = finder.findRequiredView(source, R.id.view_settings_sound_box, "field 'vSoundSetting'");
    target.vSoundSetting = (View) view;
    view = finder.findRequiredView(source, R.id.view_settings_sound, "field 'toggleSoundRemind'");
    target.toggleSoundRemind = (CheckBox) finder.castView(view, R.id.view_settings_sound, "field 'toggleSoundRemind'");
    view = finder.findRequiredView(source, R.id.view_settings_vibration_box, "field 'vVibrationSetting'");
    target.vVibrationSetting = (View) view;
    view = finder.findRequiredView(source, R.id.view_settings_vibration, "field 'toggleVibrationRemind'");
    target.toggleVibrationRemind = (CheckBox) finder.castView(view, R.id.view_settings_vibration, "field 'toggleVibrationRemind'");
    view = finder.findRequiredView(source, R.id.view_settings_msg_select_interval, "field 'tvSelectMsgReceiveInterval'");
    target.tvSelectMsgReceiveInterval = (TextView) finder.castView(view, R.id.view_settings_msg_select_interval, "field 'tvSelectMsgReceiveInterval'");
    view = finder.findRequiredView(source, R.id.view_tween_notice, "field 'cbTweenNotice'");
    target.cbTweenNotice = (CheckBox) finder.castView(view, R.id.view_tween_notice, "field 'cbTweenNotice'");
    view = finder.findRequiredView(source, R.id.view_info_notice, "field 'cbInfoNotice'");
    target.cbInfoNotice = (CheckBox) finder.castView(view, R.id.view_info_notice, "field 'cbInfoNotice'");
    view = finder.findRequiredView(source, R.id.view_group_msg, "field 'cbGroupNotice'");
    target.cbGroupNotice = (CheckBox) finder.castView(view, R.id.view_group_msg, "field 'cbGroupNotice'");
    view = finder.findRequiredView(source, R.id.view_weike_notice, "field 'cbWeiKeNotice'");
    target.cbWeiKeNotice = (CheckBox) finder.castView(view, R.id.view_weike_notice, "field 'cbWeiKeNotice'");
    view = finder.findRequiredView(source, R.id.view_homework_notice, "field 'cbHomeWorkNotice'");
    target.cbHomeWorkNotice = (CheckBox) finder.castView(view, R.id.view_homework_notice, "field 'cbHomeWorkNotice'");
    view = finder.findRequiredView(source, R.id.view_exam_notice, "field 'cbExamNotice'");
    target.cbExamNotice = (CheckBox) finder.castView(view, R.id.view_exam_notice, "field 'cbExamNotice'");
    view = finder.findRequiredView(source, R.id.view_me_notice, "field 'cbAtMeNotice'");
    target.cbAtMeNotice = (CheckBox) finder.castView(view, R.id.view_me_notice, "field 'cbAtMeNotice'");
    view = finder.findRequiredView(source, R.id.view_settings_weike_notice, "field 'weikeView'");
    target.weikeView = (View) view;
    view = finder.findRequiredView(source, R.id.view_settings_exam_notice, "field 'examView'");
    target.examView = (View) view;
    // These four LinearLayout rows, along with weikeView and examView above, are the containers
    // the activity hides by account role or build variant.
    view = finder.findRequiredView(source, R.id.view_settings_tween_notice, "field 'view_settings_tween_notice'");
    target.view_settings_tween_notice = (LinearLayout) finder.castView(view, R.id.view_settings_tween_notice, "field 'view_settings_tween_notice'");
    view = finder.findRequiredView(source, R.id.view_settings_me_notice, "field 'view_settings_me_notice'");
    target.view_settings_me_notice = (LinearLayout) finder.castView(view, R.id.view_settings_me_notice, "field 'view_settings_me_notice'");
    view = finder.findRequiredView(source, R.id.view_settings_homework_notice, "field 'view_settings_homework_notice'");
    target.view_settings_homework_notice = (LinearLayout) finder.castView(view, R.id.view_settings_homework_notice, "field 'view_settings_homework_notice'");
    view = finder.findRequiredView(source, R.id.view_settings_info_notice, "field 'view_settings_info_notice'");
    target.view_settings_info_notice = (LinearLayout) finder.castView(view, R.id.view_settings_info_notice, "field 'view_settings_info_notice'");
    // The quiet-period row and its summary text; the activity fills freeTimeText from preferences
    // after binding.
    view = finder.findRequiredView(source, R.id.do_not_disturb, "field 'freeTimeSetting'");
    target.freeTimeSetting = (View) view;
    view = finder.findRequiredView(source, R.id.do_not_disturb_time, "field 'freeTimeText'");
    target.freeTimeText = (TextView) finder.castView(view, R.id.do_not_disturb_time, "field 'freeTimeText'");
  }

  /**
   * Nulling the fields drops the activity's references to its views. Any activity code that
   * reaches one of these fields afterwards gets a NullPointerException.
   */
  public void unbind(T target) {
    target.vSoundSetting = null;
    target.toggleSoundRemind = null;
    target.vVibrationSetting = null;
    target.toggleVibrationRemind = null;
    target.tvSelectMsgReceiveInterval = null;
    target.cbTweenNotice = null;
    target.cbInfoNotice = null;
    target.cbGroupNotice = null;
    target.cbWeiKeNotice = null;
    target.cbHomeWorkNotice = null;
    target.cbExamNotice = null;
    target.cbAtMeNotice = null;
    target.weikeView = null;
    target.examView = null;
    target.view_settings_tween_notice = null;
    target.view_settings_me_notice = null;
    target.view_settings_homework_notice = null;
    target.view_settings_info_notice = null;
    target.freeTimeSetting = null;
    target.freeTimeText = null;
  }
}
