/*
 * Connects the photo-publishing screen's views to its fields and disconnects them again. bind
 * looks up each view by its resource id in source and stores it on target. unbind sets the same
 * nine fields back to null. bind must run before the activity touches any of these fields, and
 * unbind afterwards leaves them null.
 */
package cn.com.belterix.groupcenter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

// Generated code from Butter Knife. Do not modify!
public class GroupPublishPicture$$ViewBinder<T extends GroupPublishPicture> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up with a required lookup, so a layout that lacks any of these ids fails
   * here. The failure message names the field, which is quicker to trace than a null field found
   * later. castView then converts the view to the declared field type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    target.rivEmotion = finder.castView(view, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    view = finder.findRequiredView(source, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    target.rivKeyboard = finder.castView(view, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
    target.etWords = finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
    view = finder.findRequiredView(source, R.id.noScrollgridview, "field 'photoGrid'");
    target.photoGrid = finder.castView(view, R.id.noScrollgridview, "field 'photoGrid'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    target.btnClearWords = finder.castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    view = finder.findRequiredView(source, R.id.view_publish_to_album, "field 'uptoLinearLayout'");
    target.uptoLinearLayout = finder.castView(view, R.id.view_publish_to_album, "field 'uptoLinearLayout'");
    view = finder.findRequiredView(source, R.id.view_publish_to_album_tag, "field 'uptoTextView'");
    target.uptoTextView = finder.castView(view, R.id.view_publish_to_album_tag, "field 'uptoTextView'");
    view = finder.findRequiredView(source, R.id.view_publish_to_album_arrow, "field 'arrowImageView'");
    target.arrowImageView = finder.castView(view, R.id.view_publish_to_album_arrow, "field 'arrowImageView'");
    view = finder.findRequiredView(source, R.id.widget_chat_input_emotions, "field 'emotionsPanel'");
    // emotionsPanel is declared as a plain View, so it is stored without a cast.
    target.emotionsPanel = view;
  }

  /**
   * Clears exactly the nine fields that bind set, so the target no longer holds the view
   * hierarchy.
   */
  @Override public void unbind(T target) {
    target.rivEmotion = null;
    target.rivKeyboard = null;
    target.etWords = null;
    target.photoGrid = null;
    target.btnClearWords = null;
    target.uptoLinearLayout = null;
    target.uptoTextView = null;
    target.arrowImageView = null;
    target.emotionsPanel = null;
  }
}
