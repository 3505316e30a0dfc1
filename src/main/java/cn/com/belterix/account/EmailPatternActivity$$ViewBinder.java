/*
 * Connects the activity's four view fields, the radio group among them, to views in its layout by
 * a required lookup and a cast. unbind sets the same four fields back to null, so the activity no
 * longer holds those views.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class EmailPatternActivity$$ViewBinder<T extends EmailPatternActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_email_def, "field 'id_email_def'");
    target.id_email_def = finder.castView(view, R.id.id_email_def, "field 'id_email_def'");
    view = finder.findRequiredView(source, R.id.id_email, "field 'id_email'");
    target.id_email = finder.castView(view, R.id.id_email, "field 'id_email'");
    view = finder.findRequiredView(source, R.id.id_auth_code, "field 'id_auth_code'");
    target.id_auth_code = finder.castView(view, R.id.id_auth_code, "field 'id_auth_code'");
    // The radio group is bound the same way as the text views; the activity later either hides it
    // or fills it with one button per user.
    view = finder.findRequiredView(source, R.id.id_auth_rg, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.id_auth_rg, "field 'mRadioGroup'");
  }

  @Override public void unbind(T target) {
    target.id_email_def = null;
    target.id_email = null;
    target.id_auth_code = null;
    target.mRadioGroup = null;
  }
}
