/*
 * Copies views from an inflated layout into the matching fields of a MeView and clears them again,
 * following ButterKnife's ViewBinder contract. bind goes through one fixed list of resource ids.
 * For each id it asks the Finder for the view inside source, then either assigns the view directly
 * or casts it to the field's declared type. unbind nulls the same fields so the fragment no longer
 * holds the old view tree. The assignments reach fields declared without an access modifier, which
 * works only because both classes are in the same package.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.TextProgressBar;

/**
 * T is bounded by MeView so every assignment below compiles against MeView's fields, and a
 * subclass of MeView can be bound with the same code.
 */
public class MeView$$ViewBinder<T extends cn.com.belterix.clover.view.MeView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is a required one: if source has no view with the id, the lookup fails and
   * the quoted description names the field in the error. A layout that drops one of these ids
   * therefore breaks at bind time instead of leaving a null field.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same id and description go to both the lookup and the cast, so a type mismatch in the
    // layout reports the field it was meant for.
    view = finder.findRequiredView(source, R.id.view_class_file_ll, "field 'llClassFile'");
    target.llClassFile = finder.castView(view, R.id.view_class_file_ll, "field 'llClassFile'");
    view = finder.findRequiredView(source, R.id.view_class_album_ll, "field 'llClassAlbum'");
    target.llClassAlbum = finder.castView(view, R.id.view_class_album_ll, "field 'llClassAlbum'");
    view = finder.findRequiredView(source, R.id.view_class_timetable_ll, "field 'llClassTimetable'");
    target.llClassTimetable = finder.castView(view, R.id.view_class_timetable_ll, "field 'llClassTimetable'");
    // activenessV is declared as a plain View, so the found view is assigned without a cast;
    // learningView, beanView and metalView below are handled the same way.
    view = finder.findRequiredView(source, R.id.view_activeness_ll, "field 'activenessV'");
    target.activenessV = view;
    view = finder.findRequiredView(source, R.id.view_group_ll, "field 'llGroup'");
    target.llGroup = finder.castView(view, R.id.view_group_ll, "field 'llGroup'");
    view = finder.findRequiredView(source, R.id.iv_role, "field 'ivRole'");
    target.ivRole = finder.castView(view, R.id.iv_role, "field 'ivRole'");
    view = finder.findRequiredView(source, R.id.iv_level, "field 'ivLevel'");
    target.ivLevel = finder.castView(view, R.id.iv_level, "field 'ivLevel'");
    view = finder.findRequiredView(source, R.id.view_settings_user, "field 'llUser'");
    target.llUser = finder.castView(view, R.id.view_settings_user, "field 'llUser'");
    view = finder.findRequiredView(source, R.id.view_settings_photo, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.view_settings_photo, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.view_settings_username, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.view_settings_username, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.view_settings_related_me_ll, "field 'llRelatedMe'");
    target.llRelatedMe = finder.castView(view, R.id.view_settings_related_me_ll, "field 'llRelatedMe'");
    view = finder.findRequiredView(source, R.id.view_settings_class_code_ll, "field 'llClassCode'");
    target.llClassCode = finder.castView(view, R.id.view_settings_class_code_ll, "field 'llClassCode'");
    view = finder.findRequiredView(source, R.id.setting_level_tv, "field 'levelTextView'");
    target.levelTextView = finder.castView(view, R.id.setting_level_tv, "field 'levelTextView'");
    view = finder.findRequiredView(source, R.id.level_bar, "field 'levelBar'");
    target.levelBar = finder.castView(view, R.id.level_bar, "field 'levelBar'");
    view = finder.findRequiredView(source, R.id.setting_score_tv, "field 'scoreTextView'");
    target.scoreTextView = finder.castView(view, R.id.setting_score_tv, "field 'scoreTextView'");
    view = finder.findRequiredView(source, R.id.view_settings_draft_box, "field 'draftBox'");
    target.draftBox = finder.castView(view, R.id.view_settings_draft_box, "field 'draftBox'");
    view = finder.findRequiredView(source, R.id.relatede_me_new_msg_count, "field 'relatedCountView'");
    target.relatedCountView = finder.castView(view, R.id.relatede_me_new_msg_count, "field 'relatedCountView'");
    view = finder.findRequiredView(source, R.id.dropbox_msg_count, "field 'dropBoxCountView'");
    target.dropBoxCountView = finder.castView(view, R.id.dropbox_msg_count, "field 'dropBoxCountView'");
    view = finder.findRequiredView(source, R.id.learningView, "field 'learningView'");
    target.learningView = view;
    view = finder.findRequiredView(source, R.id.beansCount, "field 'beansCount'");
    target.beansCount = finder.castView(view, R.id.beansCount, "field 'beansCount'");
    view = finder.findRequiredView(source, R.id.beanView, "field 'beanView'");
    target.beanView = view;
    view = finder.findRequiredView(source, R.id.metalView, "field 'metalView'");
    target.metalView = view;
    view = finder.findRequiredView(source, R.id.metalText, "field 'metalCount'");
    target.metalCount = finder.castView(view, R.id.metalText, "field 'metalCount'");
  }

  /**
   * Clears the same 23 fields that bind sets, in the same order. Keep the two lists in step: a
   * field added to bind but not cleared here keeps its view referenced after unbind.
   */
  @Override public void unbind(T target) {
    target.llClassFile = null;
    target.llClassAlbum = null;
    target.llClassTimetable = null;
    target.activenessV = null;
    target.llGroup = null;
    target.ivRole = null;
    target.ivLevel = null;
    target.llUser = null;
    target.ivPhoto = null;
    target.tvUserName = null;
    target.llRelatedMe = null;
    target.llClassCode = null;
    target.levelTextView = null;
    target.levelBar = null;
    target.scoreTextView = null;
    target.draftBox = null;
    target.relatedCountView = null;
    target.dropBoxCountView = null;
    target.learningView = null;
    target.beansCount = null;
    target.beanView = null;
    target.metalView = null;
    target.metalCount = null;
  }
}
