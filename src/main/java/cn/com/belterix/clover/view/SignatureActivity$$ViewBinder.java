/*
 * Connects the profile screen's view fields to the views in its inflated layout, and releases
 * those references again. bind runs one find-and-cast pair per field: the finder looks up the view
 * under a layout id inside source, then casts it to the field's declared type, and the quoted text
 * names the field in any error. unbind sets the same 31 fields back to null, so a destroyed
 * screen's views are not kept reachable through the activity. The ids and field names here must
 * stay in step with the @Bind annotations on SignatureActivity. A new bound field there needs a
 * new pair in bind and a new null assignment in unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.TextProgressBar;

public class SignatureActivity$$ViewBinder<T extends SignatureActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks one of these ids makes bind fail at
   * once with an exception naming the field. A missing view therefore never turns into a null
   * field that fails later in the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable serves every lookup; each found view is cast and stored in its field
    // before the next lookup overwrites it.
    View view;
    // Example of the pattern: the view under honor_new_linearlayout is found in source, then
    // castView turns it into the LinearLayout type of honorLinearLayout. If the layout held
    // another widget type under that id, the cast would fail and report the same field
    // description.
    view = finder.findRequiredView(source, R.id.honor_new_linearlayout, "field 'honorLinearLayout'");
    target.honorLinearLayout = finder.castView(view, R.id.honor_new_linearlayout, "field 'honorLinearLayout'");
    view = finder.findRequiredView(source, R.id.view_settings_profiles_room_ll, "field 'personalRoomLayout'");
    target.personalRoomLayout = finder.castView(view, R.id.view_settings_profiles_room_ll, "field 'personalRoomLayout'");
    view = finder.findRequiredView(source, R.id.view_settings_profiles_room_tv, "field 'personalRoomtTextView'");
    target.personalRoomtTextView = finder.castView(view, R.id.view_settings_profiles_room_tv, "field 'personalRoomtTextView'");
    view = finder.findRequiredView(source, R.id.setttings_profiles_sign_tv, "field 'signTextView'");
    target.signTextView = finder.castView(view, R.id.setttings_profiles_sign_tv, "field 'signTextView'");
    view = finder.findRequiredView(source, R.id.view_settings_signature_ll, "field 'llSettingSignature'");
    target.llSettingSignature = finder.castView(view, R.id.view_settings_signature_ll, "field 'llSettingSignature'");
    view = finder.findRequiredView(source, R.id.iv_signature_arrow, "field 'ivSignature'");
    target.ivSignature = finder.castView(view, R.id.iv_signature_arrow, "field 'ivSignature'");
    view = finder.findRequiredView(source, R.id.view_settings_telephone_ll, "field 'telephoneLinearLayout'");
    target.telephoneLinearLayout = finder.castView(view, R.id.view_settings_telephone_ll, "field 'telephoneLinearLayout'");
    view = finder.findRequiredView(source, R.id.setttings_profiles_telephone_tv, "field 'telephoneTextView'");
    target.telephoneTextView = finder.castView(view, R.id.setttings_profiles_telephone_tv, "field 'telephoneTextView'");
    view = finder.findRequiredView(source, R.id.call_telephone_iv, "field 'ivCallTelephone'");
    target.ivCallTelephone = finder.castView(view, R.id.call_telephone_iv, "field 'ivCallTelephone'");
    view = finder.findRequiredView(source, R.id.send_sms_iv, "field 'ivSendSMS'");
    target.ivSendSMS = finder.castView(view, R.id.send_sms_iv, "field 'ivSendSMS'");
    view = finder.findRequiredView(source, R.id.settings_profiles_user_name, "field 'userNameTextView'");
    target.userNameTextView = finder.castView(view, R.id.settings_profiles_user_name, "field 'userNameTextView'");
    view = finder.findRequiredView(source, R.id.settings_profiles_class_tv, "field 'classNameTextView'");
    target.classNameTextView = finder.castView(view, R.id.settings_profiles_class_tv, "field 'classNameTextView'");
    view = finder.findRequiredView(source, R.id.school_tv, "field 'schoolNameTv'");
    target.schoolNameTv = finder.castView(view, R.id.school_tv, "field 'schoolNameTv'");
    view = finder.findRequiredView(source, R.id.settings_profiles_send_bt, "field 'sendMesbButton'");
    target.sendMesbButton = finder.castView(view, R.id.settings_profiles_send_bt, "field 'sendMesbButton'");
    view = finder.findRequiredView(source, R.id.profile_power_lin, "field 'powerLinearLayout'");
    target.powerLinearLayout = finder.castView(view, R.id.profile_power_lin, "field 'powerLinearLayout'");
    view = finder.findRequiredView(source, R.id.profile_nopower_tv, "field 'noPowerTextView'");
    target.noPowerTextView = finder.castView(view, R.id.profile_nopower_tv, "field 'noPowerTextView'");
    // The five honour slots are bound one by one; the activity later gathers them into a list in
    // this same 1-to-5 order and fills them by index.
    view = finder.findRequiredView(source, R.id.profile_im1, "field 'imageView1'");
    target.imageView1 = finder.castView(view, R.id.profile_im1, "field 'imageView1'");
    view = finder.findRequiredView(source, R.id.profile_im2, "field 'imageView2'");
    target.imageView2 = finder.castView(view, R.id.profile_im2, "field 'imageView2'");
    view = finder.findRequiredView(source, R.id.profile_im3, "field 'imageView3'");
    target.imageView3 = finder.castView(view, R.id.profile_im3, "field 'imageView3'");
    view = finder.findRequiredView(source, R.id.profile_im4, "field 'imageView4'");
    target.imageView4 = finder.castView(view, R.id.profile_im4, "field 'imageView4'");
    view = finder.findRequiredView(source, R.id.profile_im5, "field 'imageView5'");
    target.imageView5 = finder.castView(view, R.id.profile_im5, "field 'imageView5'");
    // userAvatar's measured width and height later form part of the memory cache key that the
    // activity clears before reloading the avatar.
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'");
    target.userAvatar = finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
    view = finder.findRequiredView(source, R.id.background_img, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.background_img, "field 'backgroundImage'");
    // loading is the rotating spinner that the activity shows while the profile loads and hides
    // again when the result arrives.
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.default_honour_text, "field 'defaultHonourText'");
    target.defaultHonourText = finder.castView(view, R.id.default_honour_text, "field 'defaultHonourText'");
    view = finder.findRequiredView(source, R.id.level_linearlayout, "field 'level_ll'");
    target.level_ll = finder.castView(view, R.id.level_linearlayout, "field 'level_ll'");
    view = finder.findRequiredView(source, R.id.iv_level, "field 'ivLevel'");
    target.ivLevel = finder.castView(view, R.id.iv_level, "field 'ivLevel'");
    view = finder.findRequiredView(source, R.id.level_level, "field 'levelTextView'");
    target.levelTextView = finder.castView(view, R.id.level_level, "field 'levelTextView'");
    view = finder.findRequiredView(source, R.id.level_score, "field 'scoreTextView'");
    target.scoreTextView = finder.castView(view, R.id.level_score, "field 'scoreTextView'");
    // levelBar must be the app's TextProgressBar rather than a plain progress bar, because the
    // activity also sets centred text on it.
    view = finder.findRequiredView(source, R.id.level_bar, "field 'levelBar'");
    target.levelBar = finder.castView(view, R.id.level_bar, "field 'levelBar'");
    // scroller is the scroll view that the activity scrolls to its bottom once the send button is
    // visible.
    view = finder.findRequiredView(source, R.id.scrollContainer, "field 'scroller'");
    target.scroller = finder.castView(view, R.id.scrollContainer, "field 'scroller'");
  }

  /**
   * Nulls exactly the fields that bind assigned, in the same order; it changes no other state of
   * the target.
   */
  @Override public void unbind(T target) {
    target.honorLinearLayout = null;
    target.personalRoomLayout = null;
    target.personalRoomtTextView = null;
    target.signTextView = null;
    target.llSettingSignature = null;
    target.ivSignature = null;
    target.telephoneLinearLayout = null;
    target.telephoneTextView = null;
    target.ivCallTelephone = null;
    target.ivSendSMS = null;
    target.userNameTextView = null;
    target.classNameTextView = null;
    target.schoolNameTv = null;
    target.sendMesbButton = null;
    target.powerLinearLayout = null;
    target.noPowerTextView = null;
    target.imageView1 = null;
    target.imageView2 = null;
    target.imageView3 = null;
    target.imageView4 = null;
    target.imageView5 = null;
    target.userAvatar = null;
    target.backgroundImage = null;
    target.loading = null;
    target.defaultHonourText = null;
    target.level_ll = null;
    target.ivLevel = null;
    target.levelTextView = null;
    target.scoreTextView = null;
    target.levelBar = null;
    target.scroller = null;
  }
}
