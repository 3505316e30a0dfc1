/*
 * Wires MediaRecordFragment's annotated fields to views found in a source view. bind looks up each
 * id, casts the view when the field is narrower than View, and stores it on the target. unbind
 * nulls the same six fields.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class MediaRecordFragment$$ViewBinder<T extends MediaRecordFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name is used in that
    // failure message.
    view = finder.findRequiredView(source, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    target.rivPressToTalk = (TextView) finder.castView(view, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecordEffect'");
    target.ivRecordEffect = (ImageView) finder.castView(view, R.id.recorder_bmp, "field 'ivRecordEffect'");
    view = finder.findRequiredView(source, R.id.recorder_box, "field 'recordBox'");
    // No cast is needed because this field is declared as plain View.
    target.recordBox = view;
    view = finder.findRequiredView(source, R.id.confim_to_end_recording, "field 'endRecording'");
    target.endRecording = view;
    view = finder.findRequiredView(source, R.id.remove_recording, "field 'removeRecording'");
    target.removeRecording = view;
    view = finder.findRequiredView(source, R.id.recordPanel, "field 'panel'");
    target.panel = view;
  }

  @Override
  public void unbind(T target) {
    target.rivPressToTalk = null;
    target.ivRecordEffect = null;
    target.recordBox = null;
    target.endRecording = null;
    target.removeRecording = null;
    target.panel = null;
  }
}
