/*
 * Finds the words field and its counter button in the source by view id, casts each one and stores
 * it on the target activity. unbind sets both fields back to null. Each quoted description names
 * the field in the error ButterKnife raises when a required view is missing.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PublishSignActivity$$ViewBinder<T extends PublishSignActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
		target.etWords = (EditText) finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
		view = (View) finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
		target.btnClearWords = (Button) finder.castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
	}

	@Override public void unbind(T target) {
		target.etWords = null;
		target.btnClearWords = null;
	}
}
