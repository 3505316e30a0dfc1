/*
 * Finds the three required views by id in the source and stores them in the activity's fields,
 * casting the two text fields to their declared types. ButterKnife's findRequiredView fails at
 * bind time if an id is missing from the layout. unbind clears the same three fields.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ModifyMail$$ViewBinder<T extends ModifyMail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_email, "field 'orgiEdit'");
    target.orgiEdit = finder.castView(view, R.id.et_email, "field 'orgiEdit'");
    view = finder.findRequiredView(source, R.id.id_confirm_mailbox, "field 'newEdit'");
    target.newEdit = finder.castView(view, R.id.id_confirm_mailbox, "field 'newEdit'");
    view = finder.findRequiredView(source, R.id.id_confirm_layout, "field 'confirmView'");
    // No cast is needed because the target field is typed as a plain View.
    target.confirmView = view;
  }

  /**
   * Nulling the fields means the activity no longer holds the view hierarchy after unbinding.
   */
  @Override public void unbind(T target) {
    target.orgiEdit = null;
    target.newEdit = null;
    target.confirmView = null;
  }
}
