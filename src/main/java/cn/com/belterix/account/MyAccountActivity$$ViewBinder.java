/*
 * Finds five required views by id in the source and stores them in the activity's fields. Three
 * are clickable LinearLayout rows (phone, email, passcode) and two are TextViews showing the phone
 * and email values. ButterKnife's castView converts each found View to its field type, and
 * findRequiredView fails when an id is absent. unbind sets all five fields back to null.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class MyAccountActivity$$ViewBinder<T extends MyAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_account_phone_code, "field 'llPhone'");
    target.llPhone = finder.castView(view, R.id.view_account_phone_code, "field 'llPhone'");
    view = finder.findRequiredView(source, R.id.id_tv_account_phone_code, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.id_tv_account_phone_code, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.view_account_email_code, "field 'llEmail'");
    target.llEmail = finder.castView(view, R.id.view_account_email_code, "field 'llEmail'");
    view = finder.findRequiredView(source, R.id.id_tv_account_email_code, "field 'tvEmail'");
    target.tvEmail = finder.castView(view, R.id.id_tv_account_email_code, "field 'tvEmail'");
    view = finder.findRequiredView(source, R.id.view_account_clover_passcode, "field 'llCloverPasscode'");
    target.llCloverPasscode = finder.castView(view, R.id.view_account_clover_passcode, "field 'llCloverPasscode'");
  }

  /**
   * Clears every field set in bind, so the activity keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.llPhone = null;
    target.tvPhone = null;
    target.llEmail = null;
    target.tvEmail = null;
    target.llCloverPasscode = null;
  }
}
