/*
 * Wires the SMS pattern screen's views into the activity's fields and clears them again. bind
 * looks up each of nine required views by resource id in the source and casts it to the field's
 * declared type. unbind sets the same nine fields back to null, so the two lists must change
 * together whenever a field is added or removed.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SmsPatternActivity$$ViewBinder<T extends cn.com.belterix.account.SmsPatternActivity> implements ButterKnife.ViewBinder<T> { @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One View variable is reused for every lookup. Each pair of lines finds a view and then casts
    // it into its field. The quoted text names the field when a required view is missing or has
    // the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.id_sms_code_input, "field 'id_sms_code_input'");
    target.id_sms_code_input = finder.castView(view, R.id.id_sms_code_input, "field 'id_sms_code_input'");
    view = finder.findRequiredView(source, R.id.id_new_mobile, "field 'id_new_mobile'");
    target.id_new_mobile = finder.castView(view, R.id.id_new_mobile, "field 'id_new_mobile'");
    view = finder.findRequiredView(source, R.id.id_auth_code, "field 'id_auth_code'");
    target.id_auth_code = finder.castView(view, R.id.id_auth_code, "field 'id_auth_code'");
    view = finder.findRequiredView(source, R.id.ll_auth_layout, "field 'll_auth_layout'");
    target.ll_auth_layout = finder.castView(view, R.id.ll_auth_layout, "field 'll_auth_layout'");
    view = finder.findRequiredView(source, R.id.ll_phone_layout, "field 'll_phone_layout'");
    target.ll_phone_layout = finder.castView(view, R.id.ll_phone_layout, "field 'll_phone_layout'");
    view = finder.findRequiredView(source, R.id.id_phone, "field 'id_phone'");
    target.id_phone = finder.castView(view, R.id.id_phone, "field 'id_phone'");
    view = finder.findRequiredView(source, R.id.id_phone_def, "field 'id_phone_def'");
    target.id_phone_def = finder.castView(view, R.id.id_phone_def, "field 'id_phone_def'");
    // The description text uses the field name, not the id: id_auth_rg is stored in mRadioGroup
    // and id_get_captcha in btnCaptcha.
    view = finder.findRequiredView(source, R.id.id_auth_rg, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.id_auth_rg, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.id_get_captcha, "field 'btnCaptcha'");
    target.btnCaptcha = finder.castView(view, R.id.id_get_captcha, "field 'btnCaptcha'");
  }

  @Override
  public void unbind(T target) {
    // Dropping these references lets the views be released, and any field read after unbind is
    // null.
    target.id_sms_code_input = null;
    target.id_new_mobile = null;
    target.id_auth_code = null;
    target.ll_auth_layout = null;
    target.ll_phone_layout = null;
    target.id_phone = null;
    target.id_phone_def = null;
    target.mRadioGroup = null;
    target.btnCaptcha = null;
  }
}
