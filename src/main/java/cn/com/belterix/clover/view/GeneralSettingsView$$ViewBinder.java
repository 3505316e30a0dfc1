/*
 * Fills the five view fields of a GeneralSettingsView from the given source: three Buttons, one
 * LinearLayout and one TextView. Each required id is looked up and cast to the field's declared
 * type, and unbind later nulls all five.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class GeneralSettingsView$$ViewBinder<T extends GeneralSettingsView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without one of these ids fails here rather than later in
   * onCreate.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    target.btnNewMsgRemind = finder.castView(view, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    view = finder.findRequiredView(source, R.id.view_settings_add_shot, "field 'btnaddShot'");
    target.btnaddShot = finder.castView(view, R.id.view_settings_add_shot, "field 'btnaddShot'");
    view = finder.findRequiredView(source, R.id.view_settings_privacy, "field 'btnPrivacy'");
    target.btnPrivacy = finder.castView(view, R.id.view_settings_privacy, "field 'btnPrivacy'");
    view = finder.findRequiredView(source, R.id.view_settings_language, "field 'butLanguage'");
    target.butLanguage = finder.castView(view, R.id.view_settings_language, "field 'butLanguage'");
    view = finder.findRequiredView(source, R.id.view_settings_language_tv, "field 'tvLanguage'");
    target.tvLanguage = finder.castView(view, R.id.view_settings_language_tv, "field 'tvLanguage'");
  }

  /**
   * Clears exactly the fields bind assigned, so the activity no longer holds views from that
   * source.
   */
  @Override public void unbind(T target) {
    target.btnNewMsgRemind = null;
    target.btnaddShot = null;
    target.btnPrivacy = null;
    target.butLanguage = null;
    target.tvLanguage = null;
  }
}
