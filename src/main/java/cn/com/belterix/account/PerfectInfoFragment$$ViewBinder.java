/*
 * Copies views from an inflated layout into the matching fields of a PerfectInfoFragment and
 * clears them again. bind looks up each id through the Finder's required lookup, which fails when
 * a view is missing, and casts the view wherever the field is narrower than View. unbind sets the
 * same sixteen fields back to null, so the fragment keeps no references to a discarded view tree.
 */
package cn.com.belterix.account;

import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PerfectInfoFragment$$ViewBinder<T extends PerfectInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each lookup names the target field, so a missing or wrongly typed view
   * reports which field it was meant for. The three ViewStub fields are bound as stubs only, so
   * their rows do not exist until the fragment inflates one of them.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.code_layout, "field 'codeView'");
    target.codeView = view;
    view = finder.findRequiredView(source, R.id.user_name_view, "field 'uNameView'");
    target.uNameView = view;
    view = finder.findRequiredView(source, R.id.line2, "field 'line2'");
    target.line2 = view;
    view = finder.findRequiredView(source, R.id.line3, "field 'line3'");
    target.line3 = view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameEdit'");
    target.nameEdit = finder.castView(view, R.id.name, "field 'nameEdit'");
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = view;
    view = finder.findRequiredView(source, R.id.code, "field 'codeEdit'");
    target.codeEdit = finder.castView(view, R.id.code, "field 'codeEdit'");
    view = finder.findRequiredView(source, R.id.tel, "field 'telText'");
    target.telText = finder.castView(view, R.id.tel, "field 'telText'");
    view = finder.findRequiredView(source, R.id.email, "field 'emailText'");
    target.emailText = finder.castView(view, R.id.email, "field 'emailText'");
    view = finder.findRequiredView(source, R.id.userName, "field 'accountText'");
    target.accountText = finder.castView(view, R.id.userName, "field 'accountText'");
    view = finder.findRequiredView(source, R.id.tel_ll, "field 'telView'");
    target.telView = view;
    view = finder.findRequiredView(source, R.id.email_ll, "field 'emailView'");
    target.emailView = view;
    view = finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImage'");
    target.avatarImage = finder.castView(view, R.id.avatar_image, "field 'avatarImage'");
    view = finder.findRequiredView(source, R.id.paStup, "field 'paStup'");
    target.paStup = finder.castView(view, R.id.paStup, "field 'paStup'");
    view = finder.findRequiredView(source, R.id.stdStup, "field 'stdStup'");
    target.stdStup = finder.castView(view, R.id.stdStup, "field 'stdStup'");
    view = finder.findRequiredView(source, R.id.taStup, "field 'taStup'");
    target.taStup = finder.castView(view, R.id.taStup, "field 'taStup'");
  }

  /**
   * Must stay in step with bind field for field. A field that bind sets but this method does not
   * clear keeps its view reachable after the fragment's view is gone.
   */
  @Override public void unbind(T target) {
    target.codeView = null;
    target.uNameView = null;
    target.line2 = null;
    target.line3 = null;
    target.nameEdit = null;
    target.nameView = null;
    target.codeEdit = null;
    target.telText = null;
    target.emailText = null;
    target.accountText = null;
    target.telView = null;
    target.emailView = null;
    target.avatarImage = null;
    target.paStup = null;
    target.stdStup = null;
    target.taStup = null;
  }
}
