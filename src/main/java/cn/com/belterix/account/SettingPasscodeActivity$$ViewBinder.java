/*
 * Connects the three password fields of SettingPasscodeActivity to their layout views by id. bind
 * must run before the activity reads the fields, and unbind clears them again.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SettingPasscodeActivity$$ViewBinder<T extends SettingPasscodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and castView casts the view to the
    // field's EditText type.
    view = finder.findRequiredView(source, R.id.id_setting_passcode_old, "field 'passcodeOld'");
    target.passcodeOld = finder.castView(view, R.id.id_setting_passcode_old, "field 'passcodeOld'");
    view = finder.findRequiredView(source, R.id.id_setting_passcode_new, "field 'passcodeNew'");
    target.passcodeNew = finder.castView(view, R.id.id_setting_passcode_new, "field 'passcodeNew'");
    view = finder.findRequiredView(source, R.id.id_setting_passcode_new_confirm, "field 'passcodeNewConfirm'");
    target.passcodeNewConfirm = finder.castView(view, R.id.id_setting_passcode_new_confirm, "field 'passcodeNewConfirm'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the activity's references to the views.
    target.passcodeOld = null;
    target.passcodeNew = null;
    target.passcodeNewConfirm = null;
  }
}
