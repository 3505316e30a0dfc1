/*
 * Looks up the view with id view_settings_account_listview in the source, requiring it to exist,
 * and stores it cast to ListView in the activity's lvAccounts field. Unbinding sets that field
 * back to null.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SettingsAccountsView$$ViewBinder<T extends SettingsAccountsView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_settings_account_listview, "field 'lvAccounts'");
    target.lvAccounts = (ListView) finder.castView(view, R.id.view_settings_account_listview, "field 'lvAccounts'");
  }

  @Override
  public void unbind(T target) {
    target.lvAccounts = null;
  }
}
