/*
 * Binds the eight annotated view fields of the picture-publishing screen to their layout views,
 * and clears them again. bind looks up each id in source through the Finder as a required view,
 * casts it to the declared field type and stores it on target. unbind nulls the same fields so the
 * activity no longer holds its views. The id and field pairs here have to match the @Bind
 * annotations in PublishPicture.
 */
package cn.com.belterix.classcenter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class  PublishPicture$$ViewBinder <T extends PublishPicture > implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		
		// findRequiredView gets the field description so that a missing id can be reported by
		// field name. castView then converts the view to the field's declared type, for example
		// RotateImageView for rivEmotion.
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_emotion, "field 'rivEmotion'");
		target.rivEmotion = finder.castView(view, R.id.view_note_publish_emotion, "field 'rivEmotion'");
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
		target.rivKeyboard = finder.castView(view, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
		target.etWords = finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
		view = (View) finder.findRequiredView(source, R.id.noScrollgridview, "field 'photoGrid'");
		target.photoGrid = finder.castView(view, R.id.noScrollgridview, "field 'photoGrid'");
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
		target.btnClearWords = finder.castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'uptoLinearLayout'");
		target.uptoLinearLayout = finder.castView(view, R.id.view_note_publish_voice, "field 'uptoLinearLayout'");
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'uptoTextView'");
		target.uptoTextView = finder.castView(view, R.id.view_note_publish_voice_tag, "field 'uptoTextView'");
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'arrowImageView'");
		target.arrowImageView = finder.castView(view, R.id.view_note_publish_voice_arrow, "field 'arrowImageView'");
	}

	@Override
	public void unbind(T target) {
		// Clears exactly the fields that bind assigned, in the same order.
		target.rivEmotion = null;
		target.rivKeyboard = null;
		target.etWords = null;
		target.photoGrid = null;
		target.btnClearWords = null;
		target.uptoLinearLayout = null;
		target.uptoTextView = null;
		target.arrowImageView = null;
	}

}
