/*
 * Connects the widget fields of a TweetPubView to the views found under a source object, using
 * ButterKnife's Finder, and clears those fields again. bind looks up every resource id with
 * findRequiredView, which throws when the id is not present. It then either casts the result to
 * the field's declared type with castView, or assigns the plain View when the field already
 * accepts one. unbind sets each of the same fields back to null, so bind must run before the
 * target reads any of them, and nothing should read them after unbind.
 */
package cn.com.belterix.notice;

import android.view.View;

import butterknife.ButterKnife;

public class TweetPubView$$ViewBinder<T extends TweetPubView> implements ButterKnife.ViewBinder<T> {
  /**
   * The Finder decides how source is searched, for example as an activity or as a view, so the
   * same binder serves either kind of host. Each lookup passes a description such as "field
   * 'cbChecked'", which ButterKnife puts into the exception message when the id is missing or the
   * view has the wrong type. A failure stops binding at that point and leaves the later fields
   * unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each pair of lines overwrites it and then hands it to
    // a field, so no value carries over from one field to the next.
    View view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.cb_checked, "field 'cbChecked'");
    // castView takes its target type from the field on the left side, so changing a field's
    // declared type changes the cast with no edit here. A widget of the wrong type in the layout
    // fails at bind time instead of on first use.
    target.cbChecked = finder.castView(view, cn.com.belterix.clover.R.id.cb_checked, "field 'cbChecked'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
    target.scrollContent = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.loading_box, "field 'vLoading'");
    // vLoading takes the found view as it is, with no castView step, because the field accepts a
    // plain View; the same holds below for rivReceiverAdd, receiverView, timerLayout, picAction
    // and recordAcion.
    target.vLoading = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, cn.com.belterix.clover.R.id.loading, "field 'ivLoading'");
    // The receiver block binds its row container, input, add control, count label and the
    // receiver_ll view. The title, subject, course, classroom and content blocks that follow each
    // bind a row plus an input, and subject, course and classroom also bind an add control.
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_receiver, "field 'llReceiver'");
    target.llReceiver = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_receiver, "field 'llReceiver'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_receiver_input, "field 'actvReceiver'");
    target.actvReceiver = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_receiver_input, "field 'actvReceiver'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_receiver_add, "field 'rivReceiverAdd'");
    target.rivReceiverAdd = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.tv_choose_count, "field 'tvReceiverCount'");
    target.tvReceiverCount = finder.castView(view, cn.com.belterix.clover.R.id.tv_choose_count, "field 'tvReceiverCount'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.receiver_ll, "field 'receiverView'");
    target.receiverView = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_title, "field 'llTitle'");
    target.llTitle = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_title, "field 'llTitle'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_title_input, "field 'etTitle'");
    target.etTitle = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_title_input, "field 'etTitle'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_subject, "field 'llSubject'");
    target.llSubject = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_subject, "field 'llSubject'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_subject_input, "field 'etSubject'");
    target.etSubject = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_subject_input, "field 'etSubject'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_subject_add, "field 'rivSubjectAdd'");
    target.rivSubjectAdd = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_subject_add, "field 'rivSubjectAdd'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_course, "field 'llCourse'");
    target.llCourse = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_course, "field 'llCourse'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_course_input, "field 'etCourse'");
    target.etCourse = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_course_input, "field 'etCourse'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_course_add, "field 'rivCourseAdd'");
    target.rivCourseAdd = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_course_add, "field 'rivCourseAdd'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_classroom, "field 'llClassroom'");
    target.llClassroom = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_classroom, "field 'llClassroom'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_classroom_input, "field 'etClassroom'");
    target.etClassroom = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_classroom_input, "field 'etClassroom'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_classroom_add, "field 'rivClassroomAdd'");
    target.rivClassroomAdd = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_classroom_add, "field 'rivClassroomAdd'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_content, "field 'llContent'");
    target.llContent = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_content, "field 'llContent'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_content_input, "field 'etContent'");
    target.etContent = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_content_input, "field 'etContent'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_pictures, "field 'gvPictures'");
    target.gvPictures = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_pictures, "field 'gvPictures'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.noticeRepeatList, "field 'repeatList'");
    target.repeatList = finder.castView(view, cn.com.belterix.clover.R.id.noticeRepeatList, "field 'repeatList'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_admin, "field 'adminLayout'");
    target.adminLayout = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_admin, "field 'adminLayout'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_tweet_publish_admin_input, "field 'adminEditText'");
    target.adminEditText = finder.castView(view, cn.com.belterix.clover.R.id.view_tweet_publish_admin_input, "field 'adminEditText'");
    // The timer group binds timerLayout as a plain View, plus the text and setting views cast to
    // their field types.
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.send_timer, "field 'timerLayout'");
    target.timerLayout = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.timer_text, "field 'timerText'");
    target.timerText = finder.castView(view, cn.com.belterix.clover.R.id.timer_text, "field 'timerText'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_settings_timer, "field 'timerSetting'");
    target.timerSetting = finder.castView(view, cn.com.belterix.clover.R.id.view_settings_timer, "field 'timerSetting'");
    // The ids in this method mix prefixes such as view_tweet_publish_, view_note_publish_ and
    // plain names like loading or send_timer. Since every lookup is required, each one must exist
    // under whatever source holds.
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_note_publish_voice_record, "field 'vVoice'");
    target.vVoice = finder.castView(view, cn.com.belterix.clover.R.id.view_note_publish_voice_record, "field 'vVoice'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.tv_publish_admin, "field 'tvPublishAdmin'");
    target.tvPublishAdmin = finder.castView(view, cn.com.belterix.clover.R.id.tv_publish_admin, "field 'tvPublishAdmin'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_note_publish_words_left, "field 'btnWords'");
    target.btnWords = finder.castView(view, cn.com.belterix.clover.R.id.view_note_publish_words_left, "field 'btnWords'");
    // The assignments reach the target's fields directly, so the left-hand names must match the
    // fields declared on TweetPubView; renaming a field there needs the same change here and in
    // unbind.
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.icon_pic, "field 'picAction'");
    target.picAction = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.icon_recorder, "field 'recordAcion'");
    target.recordAcion = view;
  }

  /**
   * Nulls every field that bind assigned, in the same order, which drops the target's references
   * to those views; bind can run again afterwards to assign them anew. Listeners or other state on
   * the views themselves are not touched, only the target's fields.
   */
  @Override public void unbind(T target) {
    target.cbChecked = null;
    target.scrollContent = null;
    target.vLoading = null;
    target.ivLoading = null;
    target.llReceiver = null;
    target.actvReceiver = null;
    target.rivReceiverAdd = null;
    target.tvReceiverCount = null;
    target.receiverView = null;
    target.llTitle = null;
    target.etTitle = null;
    target.llSubject = null;
    target.etSubject = null;
    target.rivSubjectAdd = null;
    target.llCourse = null;
    target.etCourse = null;
    target.rivCourseAdd = null;
    target.llClassroom = null;
    target.etClassroom = null;
    target.rivClassroomAdd = null;
    target.llContent = null;
    target.etContent = null;
    target.gvPictures = null;
    target.repeatList = null;
    target.adminLayout = null;
    target.adminEditText = null;
    target.timerLayout = null;
    target.timerText = null;
    target.timerSetting = null;
    target.vVoice = null;
    target.tvPublishAdmin = null;
    target.btnWords = null;
    target.picAction = null;
    target.recordAcion = null;
  }
}
