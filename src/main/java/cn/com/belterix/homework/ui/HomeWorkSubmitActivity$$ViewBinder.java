/*
 * Wires the views of a HomeWorkSubmitActivity layout into its fields and clears them again, in
 * ButterKnife's generated-binder pattern. bind looks up each view by resource id in the given
 * source through the Finder, then either assigns it as a plain View or casts it to the field's
 * widget type first. unbind nulls the same nineteen fields. Every lookup is a required one, so
 * bind can only succeed once the layout holding all these ids is in place.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.TweetPlayView;

/**
 * T is generic so that the same binder serves HomeWorkSubmitActivity and any subclass. The fields
 * are written directly, so they must be visible from this package rather than private.
 */
public class HomeWorkSubmitActivity$$ViewBinder<T extends HomeWorkSubmitActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup, and each lookup overwrites it before it
        // is used.
        View view;
        // The quoted string names the field for the Finder's error message, so a layout without
        // this id fails during bind and reports which field was missing.
        view = finder.findRequiredView(source, R.id.dialog_picture_selector, "field 'vPictureSelector'");
        // Fields declared as plain View take the found view directly, with no cast.
        target.vPictureSelector = view;
        view = finder.findRequiredView(source, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
        // castView converts the view to the field's declared type, Button here. A layout element
        // of another type makes this fail, and the error again names the field.
        target.btnFromAlbum = finder.castView(view, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
        view = finder.findRequiredView(source, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
        target.btnFromCamara = finder.castView(view, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
        view = finder.findRequiredView(source, R.id.cancel, "field 'btnCancel'");
        target.btnCancel = finder.castView(view, R.id.cancel, "field 'btnCancel'");
        view = finder.findRequiredView(source, R.id.view_note_publish_content, "field 'vEditArea'");
        target.vEditArea = view;
        view = finder.findRequiredView(source, R.id.view_note_publish_pictures, "field 'gvPictures'");
        target.gvPictures = finder.castView(view, R.id.view_note_publish_pictures, "field 'gvPictures'");
        view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
        target.etWords = finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
        view = finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'vAddRecord'");
        target.vAddRecord = view;
        view = finder.findRequiredView(source, R.id.view_note_publish_record_button_box, "field 'vRecordWidgets'");
        target.vRecordWidgets = view;
        view = finder.findRequiredView(source, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
        target.rivPressToTalk = finder.castView(view, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
        view = finder.findRequiredView(source, R.id.recorder_box, "field 'vRecordEffectWidgets'");
        target.vRecordEffectWidgets = view;
        view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecordEffect'");
        target.ivRecordEffect = finder.castView(view, R.id.recorder_bmp, "field 'ivRecordEffect'");
        view = finder.findRequiredView(source, R.id.confim_to_end_recording, "field 'endRecording'");
        target.endRecording = finder.castView(view, R.id.confim_to_end_recording, "field 'endRecording'");
        view = finder.findRequiredView(source, R.id.remove_recording, "field 'removeRecording'");
        target.removeRecording = finder.castView(view, R.id.remove_recording, "field 'removeRecording'");
        view = finder.findRequiredView(source, R.id.icon_voice_black, "field 'ivVoiceBlack'");
        target.ivVoiceBlack = finder.castView(view, R.id.icon_voice_black, "field 'ivVoiceBlack'");
        view = finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
        target.tvVoiceTag = finder.castView(view, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
        view = finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
        target.ivVoiceArrow = finder.castView(view, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
        view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
        target.vVoice = finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
        view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
        target.vLoading = view;
    }

    /**
     * Must null the same set of fields that bind filled, so any field added to bind needs a
     * matching line here.
     */
    @Override
    public void unbind(T target) {
        // Dropping these references stops the activity from holding on to its views after
        // unbinding.
        target.vPictureSelector = null;
        target.btnFromAlbum = null;
        target.btnFromCamara = null;
        target.btnCancel = null;
        target.vEditArea = null;
        target.gvPictures = null;
        target.etWords = null;
        target.vAddRecord = null;
        target.vRecordWidgets = null;
        target.rivPressToTalk = null;
        target.vRecordEffectWidgets = null;
        target.ivRecordEffect = null;
        target.endRecording = null;
        target.removeRecording = null;
        target.ivVoiceBlack = null;
        target.tvVoiceTag = null;
        target.ivVoiceArrow = null;
        target.vVoice = null;
        target.vLoading = null;
    }
}
