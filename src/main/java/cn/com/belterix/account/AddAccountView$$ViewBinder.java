/*
 * Binds the six views of AddAccountView's layout to its fields for ButterKnife, and clears those
 * fields again on unbind.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class AddAccountView$$ViewBinder<T extends cn.com.belterix.account.AddAccountView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the given field description if a view id is absent. castView
    // converts the view to the field's declared widget type, while plain View fields take the
    // result as it is.
    View view;
    view = finder.findRequiredView(source, R.id.view_add_account_username_legend, "field 'vUsername'");
    target.vUsername = view;
    view = finder.findRequiredView(source, R.id.view_add_account_username, "field 'actvUsername'");
    target.actvUsername = (AutoCompleteTextView) finder.castView(view, R.id.view_add_account_username, "field 'actvUsername'");
    view = finder.findRequiredView(source, R.id.view_add_account_password_legend, "field 'vPassword'");
    target.vPassword = view;
    view = finder.findRequiredView(source, R.id.view_add_account_password, "field 'etPassword'");
    target.etPassword = (EditText) finder.castView(view, R.id.view_add_account_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.tv_add_account, "field 'tv_add_account'");
    target.tv_add_account = (TextView) finder.castView(view, R.id.tv_add_account, "field 'tv_add_account'");
    view = finder.findRequiredView(source, R.id.clover_loading, "field 'vLoading'");
    target.vLoading = view;
  }

  /**
   * Setting the fields to null drops the target's references to the views after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.vUsername = null;
    target.actvUsername = null;
    target.vPassword = null;
    target.etPassword = null;
    target.tv_add_account = null;
    target.vLoading = null;
  }
}
