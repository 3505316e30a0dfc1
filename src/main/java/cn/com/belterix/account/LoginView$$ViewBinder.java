/*
 * Looks up each widget of the login layout by its resource id and stores it in the matching
 * package-visible field of a LoginView, then clears all those fields again on unbind. Every lookup
 * is required, so a missing id makes the bind fail at once instead of leaving a null field for
 * later code to trip over.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.ChatMsgLinearLayout;

public class LoginView$$ViewBinder<T extends cn.com.belterix.account.LoginView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView locates the view under source, and castView
   * converts it to the field's declared type, with the quoted field name used in the error if
   * either step fails. vLoading, vDownload and measureView are plain View fields, so they skip the
   * cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_layout, "field 'layoutLogin'");
    target.layoutLogin = (ChatMsgLinearLayout) finder.castView(view, R.id.login_layout, "field 'layoutLogin'");
    view = finder.findRequiredView(source, R.id.layout_scro, "field 'layoutScro'");
    target.layoutScro = (LinearLayout) finder.castView(view, R.id.layout_scro, "field 'layoutScro'");
    view = finder.findRequiredView(source, R.id.view_login_username, "field 'actvUsername'");
    target.actvUsername = (AutoCompleteTextView) finder.castView(view, R.id.view_login_username, "field 'actvUsername'");
    view = finder.findRequiredView(source, R.id.view_login_password, "field 'etPassword'");
    target.etPassword = (EditText) finder.castView(view, R.id.view_login_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.view_login_positive, "field 'rivLogin'");
    target.rivLogin = (Button) finder.castView(view, R.id.view_login_positive, "field 'rivLogin'");
    view = finder.findRequiredView(source, R.id.view_regeist_positive, "field 'rivRegist'");
    target.rivRegist = (Button) finder.castView(view, R.id.view_regeist_positive, "field 'rivRegist'");
    view = finder.findRequiredView(source, R.id.view_clear, "field 'btnClear'");
    target.btnClear = (Button) finder.castView(view, R.id.view_clear, "field 'btnClear'");
    view = finder.findRequiredView(source, R.id.clover_loading, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.widget_download, "field 'vDownload'");
    target.vDownload = view;
    view = finder.findRequiredView(source, R.id.widget_download_value, "field 'tvDownloadValue'");
    target.tvDownloadValue = (TextView) finder.castView(view, R.id.widget_download_value, "field 'tvDownloadValue'");
    view = finder.findRequiredView(source, R.id.widget_download_pb, "field 'pbDownload'");
    target.pbDownload = (ProgressBar) finder.castView(view, R.id.widget_download_pb, "field 'pbDownload'");
    view = finder.findRequiredView(source, R.id.measure_tag, "field 'measureView'");
    target.measureView = view;
  }

  /**
   * Nulls every field that bind sets, so the target stops holding the views; this list must stay
   * in step with bind whenever a binding is added or removed.
   */
  @Override public void unbind(T target) {
    target.layoutLogin = null;
    target.layoutScro = null;
    target.actvUsername = null;
    target.etPassword = null;
    target.rivLogin = null;
    target.rivRegist = null;
    target.btnClear = null;
    target.vLoading = null;
    target.vDownload = null;
    target.tvDownloadValue = null;
    target.pbDownload = null;
    target.measureView = null;
  }
}
