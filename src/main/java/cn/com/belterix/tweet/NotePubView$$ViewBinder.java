/*
 * Copies views out of a source into the fields of a NotePubView, and clears those fields again.
 * bind looks up each view by resource id with findRequiredView. Fields typed narrower than View
 * also go through castView. The quoted field description is passed to the finder, which uses it in
 * the error it raises when a view is missing or has the wrong type. unbind sets the same fields
 * back to null. bind has to run before the target reads any of these fields, and unbind only after
 * it has stopped using them.
 */
package cn.com.belterix.tweet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.TweetPlayView;

import com.widget.RotateImageView;

/**
 * Generic over T, so one binder serves NotePubView and any subclass of it. It assigns the fields
 * directly, so they must stay non-private and visible from this package.
 */
public class NotePubView$$ViewBinder<T extends NotePubView> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife's findRequiredView throws rather than returning null. So once bind returns, every
   * one of the 21 fields holds a view. A single local is reused to carry each found view from its
   * lookup to its assignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields declared as plain View take the found view as it is, with no castView step. These are
    // vPictureSelector, vEditArea, vAddRecord, vLoading and emotiosPanel.
    view = finder.findRequiredView(source, R.id.dialog_picture_selector, "field 'vPictureSelector'");
    target.vPictureSelector = view;
    view = finder.findRequiredView(source, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
    target.btnFromAlbum = finder.<Button>castView(view, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
    view = finder.findRequiredView(source, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
    target.btnFromCamara = finder.<Button>castView(view, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'btnCancel'");
    target.btnCancel = finder.<Button>castView(view, R.id.cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.view_note_publish_content, "field 'vEditArea'");
    target.vEditArea = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_pictures, "field 'gvPictures'");
    target.gvPictures = finder.<GridView>castView(view, R.id.view_note_publish_pictures, "field 'gvPictures'");
    view = finder.findRequiredView(source, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    target.rivEmotion = finder.<RotateImageView>castView(view, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    view = finder.findRequiredView(source, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    target.rivKeyboard = finder.<RotateImageView>castView(view, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
    target.etWords = finder.<EditText>castView(view, R.id.view_note_publish_words, "field 'etWords'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'vAddRecord'");
    target.vAddRecord = view;
    view = finder.findRequiredView(source, R.id.icon_voice_black, "field 'icon_voice_black'");
    target.icon_voice_black = finder.<ImageView>castView(view, R.id.icon_voice_black, "field 'icon_voice_black'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    target.tvVoiceTag = finder.<TextView>castView(view, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    target.ivVoiceArrow = finder.<ImageView>castView(view, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    // vVoice and fgvEmotions are cast to the app's own widget types. The layout must therefore
    // place those classes, or subclasses of them, at these ids.
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
    target.vVoice = finder.<TweetPlayView>castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
    view = finder.findRequiredView(source, R.id.view_note_publish_visual, "field 'llVisual'");
    target.llVisual = finder.<LinearLayout>castView(view, R.id.view_note_publish_visual, "field 'llVisual'");
    view = finder.findRequiredView(source, R.id.view_note_publish_visual_text, "field 'tvVisual'");
    target.tvVisual = finder.<TextView>castView(view, R.id.view_note_publish_visual_text, "field 'tvVisual'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.<ImageView>castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    target.btnClearWords = finder.<Button>castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    view = finder.findRequiredView(source, R.id.view_note_emotion_pictures, "field 'fgvEmotions'");
    target.fgvEmotions = finder.<CustomGridView>castView(view, R.id.view_note_emotion_pictures, "field 'fgvEmotions'");
    view = finder.findRequiredView(source, R.id.widget_chat_input_emotions, "field 'emotiosPanel'");
    target.emotiosPanel = view;
  }

  /**
   * Nulls the same 21 fields that bind sets. Any field added to bind needs a matching line here,
   * or the target keeps referencing that view after unbind.
   */
  @Override public void unbind(T target) {
    target.vPictureSelector = null;
    target.btnFromAlbum = null;
    target.btnFromCamara = null;
    target.btnCancel = null;
    target.vEditArea = null;
    target.gvPictures = null;
    target.rivEmotion = null;
    target.rivKeyboard = null;
    target.etWords = null;
    target.vAddRecord = null;
    target.icon_voice_black = null;
    target.tvVoiceTag = null;
    target.ivVoiceArrow = null;
    target.vVoice = null;
    target.llVisual = null;
    target.tvVisual = null;
    target.vLoading = null;
    target.ivLoading = null;
    target.btnClearWords = null;
    target.fgvEmotions = null;
    target.emotiosPanel = null;
  }
}
