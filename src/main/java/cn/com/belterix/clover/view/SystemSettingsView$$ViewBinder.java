/*
 * Connects the settings screen's widget fields to the views in its layout through ButterKnife.
 * bind fills each of the ten annotated fields of SystemSettingsView from the given source, looking
 * up a view by its id and casting it to the field's type. unbind sets the same ten fields back to
 * null. Every field assigned in bind is cleared in unbind, so a field added to one method has to
 * be added to the other.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SystemSettingsView$$ViewBinder<T extends cn.com.belterix.clover.view.SystemSettingsView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is filled in two steps: findRequiredView looks up the id in source, and castView
   * converts the result to the field's declared type. The quoted field name is passed only as the
   * description used in error messages. Because every lookup is "required", the layout must
   * contain all ten ids, including any row that is hidden later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    target.btnNewMsgRemind = finder.castView(view, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    view = finder.findRequiredView(source, R.id.ll_clear_cache, "field 'llClearCache'");
    target.llClearCache = finder.castView(view, R.id.ll_clear_cache, "field 'llClearCache'");
    view = finder.findRequiredView(source, R.id.view_settings_cache_size, "field 'tvCacheSize'");
    target.tvCacheSize = finder.castView(view, R.id.view_settings_cache_size, "field 'tvCacheSize'");
    view = finder.findRequiredView(source, R.id.view_settings_language, "field 'llsettingLanguage'");
    target.llsettingLanguage = finder.castView(view, R.id.view_settings_language, "field 'llsettingLanguage'");
    view = finder.findRequiredView(source, R.id.view_settings_language_tv, "field 'tvLanguage'");
    target.tvLanguage = finder.castView(view, R.id.view_settings_language_tv, "field 'tvLanguage'");
    view = finder.findRequiredView(source, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
    target.btnSettingMyAccount = finder.castView(view, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
    view = finder.findRequiredView(source, R.id.view_settings_account_manager, "field 'btnAccountManager'");
    target.btnAccountManager = finder.castView(view, R.id.view_settings_account_manager, "field 'btnAccountManager'");
    view = finder.findRequiredView(source, R.id.view_settings_feedback, "field 'llSettingFeedback'");
    target.llSettingFeedback = finder.castView(view, R.id.view_settings_feedback, "field 'llSettingFeedback'");
    view = finder.findRequiredView(source, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
    target.llSettingAboutFleaf = finder.castView(view, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
    view = finder.findRequiredView(source, R.id.view_settings_offline, "field 'btnOffline'");
    target.btnOffline = finder.castView(view, R.id.view_settings_offline, "field 'btnOffline'");
  }

  /**
   * Drops the target's references to the views so the screen holds none of them after unbinding.
   * The order of the nulls does not matter.
   */
  @Override public void unbind(T target) {
    target.btnNewMsgRemind = null;
    target.llClearCache = null;
    target.tvCacheSize = null;
    target.llsettingLanguage = null;
    target.tvLanguage = null;
    target.btnSettingMyAccount = null;
    target.btnAccountManager = null;
    target.llSettingFeedback = null;
    target.llSettingAboutFleaf = null;
    target.btnOffline = null;
  }
}
