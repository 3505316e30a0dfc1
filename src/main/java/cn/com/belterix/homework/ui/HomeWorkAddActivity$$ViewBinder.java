/*
 * Connects the activity's view fields to the views in its layout, looking each one up by resource
 * id. bind copies each view from the source into a field of the target, and unbind sets the same
 * fields back to null. Every lookup uses ButterKnife's required form, so one missing id stops
 * binding with an error instead of leaving a field null. The quoted field names only label those
 * error messages.
 */
package cn.com.belterix.homework.ui;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class HomeWorkAddActivity$$ViewBinder<T extends cn.com.belterix.homework.ui.HomeWorkAddActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in one pass in field order. If a view is absent or of the wrong type, the
   * error names the quoted field, and the fields before it stay assigned. The target must come
   * from HomeWorkAddActivity, because each field it writes is package-visible there.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView returns the raw View for the id. castView then converts it to the declared
    // type of the field on the left, for example LinearLayout for viewHomeworkTypeRead, and
    // reports a mismatch under the same label.
    view = finder.findRequiredView(source, R.id.view_homework_type_read, "field 'viewHomeworkTypeRead'");
    target.viewHomeworkTypeRead = finder.castView(view, R.id.view_homework_type_read, "field 'viewHomeworkTypeRead'");
    view = finder.findRequiredView(source, R.id.rb_homework_type_read, "field 'rbHomeworkTypeRead'");
    target.rbHomeworkTypeRead = finder.castView(view, R.id.rb_homework_type_read, "field 'rbHomeworkTypeRead'");
    view = finder.findRequiredView(source, R.id.tv_homework_book_name, "field 'tvHomeworkBookName'");
    target.tvHomeworkBookName = finder.castView(view, R.id.tv_homework_book_name, "field 'tvHomeworkBookName'");
    view = finder.findRequiredView(source, R.id.tv_homework_choose_book, "field 'tvHomeworkChooseBook'");
    target.tvHomeworkChooseBook = finder.castView(view, R.id.tv_homework_choose_book, "field 'tvHomeworkChooseBook'");
    view = finder.findRequiredView(source, R.id.view_homework_choose_book, "field 'viewHomeworkChooseBook'");
    target.viewHomeworkChooseBook = finder.castView(view, R.id.view_homework_choose_book, "field 'viewHomeworkChooseBook'");
    view = finder.findRequiredView(source, R.id.tv_homework_tip, "field 'tvHomeworkTip'");
    target.tvHomeworkTip = finder.castView(view, R.id.tv_homework_tip, "field 'tvHomeworkTip'");
    view = finder.findRequiredView(source, R.id.add_receiver_layout, "field 'addReceiver'");
    target.addReceiver = finder.castView(view, R.id.add_receiver_layout, "field 'addReceiver'");
    view = finder.findRequiredView(source, R.id.tv_receiver_count, "field 'receiverCount'");
    target.receiverCount = finder.castView(view, R.id.tv_receiver_count, "field 'receiverCount'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
    target.scrollContent = finder.castView(view, R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
    // vLoading is declared as a plain View, so the found view is stored directly and no cast step
    // is needed.
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_content_input, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.view_tweet_publish_content_input, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_pictures, "field 'gvPictures'");
    target.gvPictures = finder.castView(view, R.id.view_tweet_publish_pictures, "field 'gvPictures'");
    view = finder.findRequiredView(source, R.id.recorder_box, "field 'llRecorderBox'");
    target.llRecorderBox = finder.castView(view, R.id.recorder_box, "field 'llRecorderBox'");
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.castView(view, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
    target.vVoice = finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
    view = finder.findRequiredView(source, R.id.confim_to_end_recording, "field 'endRecording'");
    target.endRecording = finder.castView(view, R.id.confim_to_end_recording, "field 'endRecording'");
    view = finder.findRequiredView(source, R.id.remove_recording, "field 'removeRecording'");
    target.removeRecording = finder.castView(view, R.id.remove_recording, "field 'removeRecording'");
    // As with vLoading, vRecordWidgets is typed View, so no cast is applied.
    view = finder.findRequiredView(source, R.id.view_note_publish_record_button_box, "field 'vRecordWidgets'");
    target.vRecordWidgets = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    target.rivPressToTalk = finder.castView(view, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    view = finder.findRequiredView(source, R.id.icon_recorder, "field 'addRecorder'");
    target.addRecorder = finder.castView(view, R.id.icon_recorder, "field 'addRecorder'");
    view = finder.findRequiredView(source, R.id.icon_pic, "field 'addPic'");
    target.addPic = finder.castView(view, R.id.icon_pic, "field 'addPic'");
    view = finder.findRequiredView(source, R.id.view_voice_container, "field 'view_voice_container'");
    target.view_voice_container = finder.castView(view, R.id.view_voice_container, "field 'view_voice_container'");
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the target no longer holds the
   * view hierarchy. Any code that reads these fields after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.viewHomeworkTypeRead = null;
    target.rbHomeworkTypeRead = null;
    target.tvHomeworkBookName = null;
    target.tvHomeworkChooseBook = null;
    target.viewHomeworkChooseBook = null;
    target.tvHomeworkTip = null;
    target.addReceiver = null;
    target.receiverCount = null;
    target.scrollContent = null;
    target.vLoading = null;
    target.ivLoading = null;
    target.etContent = null;
    target.gvPictures = null;
    target.llRecorderBox = null;
    target.ivRecorderBmp = null;
    target.vVoice = null;
    target.endRecording = null;
    target.removeRecording = null;
    target.vRecordWidgets = null;
    target.rivPressToTalk = null;
    target.addRecorder = null;
    target.addPic = null;
    target.view_voice_container = null;
  }
}
