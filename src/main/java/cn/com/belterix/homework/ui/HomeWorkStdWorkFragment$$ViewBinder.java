/*
 * Wires each view of the student-homework layout to the matching field of HomeWorkStdWorkFragment
 * through ButterKnife. bind looks up every view by its resource id in the given source, casts it
 * to the field's declared type and assigns it. unbind sets each of the same 35 fields back to
 * null. The id and field pairs mirror the fragment's @Bind annotations, so a field added or
 * renamed there must be changed here as well. bind has to run after the layout exists and before
 * the fragment reads any of these fields.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafRecordView;
import cn.com.belterix.clover.widget.TweetPlayView;

import com.elrazo.multiselectalbum.NoScrollGridView;

/**
 * Generic over T so that one binder serves the fragment and any subclass. It assigns the
 * fragment's package-private fields directly, which works only because both classes are in the
 * same package.
 */
public class HomeWorkStdWorkFragment$$ViewBinder<T extends HomeWorkStdWorkFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Any failed lookup or cast throws from inside bind, so a partly bound target is never returned
   * silently. The quoted "field '...'" text only names the field in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of statements first finds the view with findRequiredView, which fails if the id is
    // missing from the source. It then casts the view with castView, which fails with the same
    // description if the layout holds a different view class.
    view = (View) finder.findRequiredView(source, R.id.recordView, "field 'mRecordView'");
    target.mRecordView = (FleafRecordView) finder.castView(view, R.id.recordView, "field 'mRecordView'");
    view = (View) finder.findRequiredView(source, R.id.ll_bottom_operate, "field 'llBottomOperate'");
    target.llBottomOperate = (LinearLayout) finder.castView(view, R.id.ll_bottom_operate, "field 'llBottomOperate'");
    view = (View) finder.findRequiredView(source, R.id.tv_operate_excellent, "field 'tvOperateExcellent'");
    target.tvOperateExcellent = (TextView) finder.castView(view, R.id.tv_operate_excellent, "field 'tvOperateExcellent'");
    view = (View) finder.findRequiredView(source, R.id.tv_operate_voice, "field 'tvOperateVoice'");
    target.tvOperateVoice = (TextView) finder.castView(view, R.id.tv_operate_voice, "field 'tvOperateVoice'");
    view = (View) finder.findRequiredView(source, R.id.tv_operate_word, "field 'tvOperateWord'");
    target.tvOperateWord = (TextView) finder.castView(view, R.id.tv_operate_word, "field 'tvOperateWord'");
    view = (View) finder.findRequiredView(source, R.id.tv_operate_reject, "field 'tvOperateReject'");
    target.tvOperateReject = (TextView) finder.castView(view, R.id.tv_operate_reject, "field 'tvOperateReject'");
    view = (View) finder.findRequiredView(source, R.id.tv_operate_score, "field 'tvOperateScore'");
    target.tvOperateScore = (TextView) finder.castView(view, R.id.tv_operate_score, "field 'tvOperateScore'");
    view = (View) finder.findRequiredView(source, R.id.tv_show_correct_title, "field 'tvShowCorrectTitle'");
    target.tvShowCorrectTitle = (TextView) finder.castView(view, R.id.tv_show_correct_title, "field 'tvShowCorrectTitle'");
    view = (View) finder.findRequiredView(source, R.id.ll_show_correct_score, "field 'llShowCorrectScore'");
    target.llShowCorrectScore = (LinearLayout) finder.castView(view, R.id.ll_show_correct_score, "field 'llShowCorrectScore'");
    view = (View) finder.findRequiredView(source, R.id.tv_show_correct_score, "field 'tvShowCorrectScore'");
    target.tvShowCorrectScore = (TextView) finder.castView(view, R.id.tv_show_correct_score, "field 'tvShowCorrectScore'");
    view = (View) finder.findRequiredView(source, R.id.rl_show_correct_comment, "field 'rlShowCorrectComment'");
    target.rlShowCorrectComment = (RelativeLayout) finder.castView(view, R.id.rl_show_correct_comment, "field 'rlShowCorrectComment'");
    view = (View) finder.findRequiredView(source, R.id.tv_show_correct_text_comment, "field 'tvShowCorrectTextComment'");
    target.tvShowCorrectTextComment = (TextView) finder.castView(view, R.id.tv_show_correct_text_comment, "field 'tvShowCorrectTextComment'");
    view = (View) finder.findRequiredView(source, R.id.ll_show_correct_audio_commment, "field 'llShowCorrectAudioCommment'");
    target.llShowCorrectAudioCommment = (LinearLayout) finder.castView(view, R.id.ll_show_correct_audio_commment, "field 'llShowCorrectAudioCommment'");
    // The layout id record_view goes to vVoice, while recordView above goes to mRecordView. The
    // two ids differ only by the underscore and must not be swapped.
    view = (View) finder.findRequiredView(source, R.id.record_view, "field 'vVoice'");
    target.vVoice = (TweetPlayView) finder.castView(view, R.id.record_view, "field 'vVoice'");
    view = (View) finder.findRequiredView(source, R.id.rl_show_correct_reject, "field 'rlShowCorrectReject'");
    target.rlShowCorrectReject = (RelativeLayout) finder.castView(view, R.id.rl_show_correct_reject, "field 'rlShowCorrectReject'");
    view = (View) finder.findRequiredView(source, R.id.tv_show_correct_reject_title, "field 'tvShowCorrectRejectTitle'");
    target.tvShowCorrectRejectTitle = (TextView) finder.castView(view, R.id.tv_show_correct_reject_title, "field 'tvShowCorrectRejectTitle'");
    view = (View) finder.findRequiredView(source, R.id.tv_show_correct_reject_content, "field 'tvShowCorrectRejectContent'");
    target.tvShowCorrectRejectContent = (TextView) finder.castView(view, R.id.tv_show_correct_reject_content, "field 'tvShowCorrectRejectContent'");
    view = (View) finder.findRequiredView(source, R.id.header_layout_info, "field 'headerLayoutInfo'");
    // headerLayoutInfo and preview are declared as plain View, so the found view is assigned
    // without castView.
    target.headerLayoutInfo = view;
    view = (View) finder.findRequiredView(source, R.id.img_photo, "field 'imgPhoto'");
    target.imgPhoto = (ImageView) finder.castView(view, R.id.img_photo, "field 'imgPhoto'");
    view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (TextView) finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = (View) finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = (TextView) finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = (View) finder.findRequiredView(source, R.id.iv_youxiu, "field 'ivYouxiu'");
    target.ivYouxiu = (ImageView) finder.castView(view, R.id.iv_youxiu, "field 'ivYouxiu'");
    view = (View) finder.findRequiredView(source, R.id.tv_homework_content_title, "field 'tvHomeworkContentTitle'");
    target.tvHomeworkContentTitle = (TextView) finder.castView(view, R.id.tv_homework_content_title, "field 'tvHomeworkContentTitle'");
    view = (View) finder.findRequiredView(source, R.id.rl_picture_gallery, "field 'rlPictureGallery'");
    target.rlPictureGallery = (RelativeLayout) finder.castView(view, R.id.rl_picture_gallery, "field 'rlPictureGallery'");
    // The id grid_only_one is bound to the field ivGridOnlyOne, so the field name and the id do
    // not match one to one.
    view = (View) finder.findRequiredView(source, R.id.grid_only_one, "field 'ivGridOnlyOne'");
    target.ivGridOnlyOne = (ImageView) finder.castView(view, R.id.grid_only_one, "field 'ivGridOnlyOne'");
    view = (View) finder.findRequiredView(source, R.id.widget_class_pics_album_gridview, "field 'gridView'");
    // NoScrollGridView comes from the multiselectalbum library, so the cast fails if the layout
    // uses a plain GridView here.
    target.gridView = (NoScrollGridView) finder.castView(view, R.id.widget_class_pics_album_gridview, "field 'gridView'");
    view = (View) finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = view;
    // The id edited_pic_list backs the editedGv field, which the fragment fills with the teacher's
    // edited images.
    view = (View) finder.findRequiredView(source, R.id.edited_pic_list, "field 'editedGv'");
    target.editedGv = (NoScrollGridView) finder.castView(view, R.id.edited_pic_list, "field 'editedGv'");
    view = (View) finder.findRequiredView(source, R.id.attach_layout, "field 'attachLayout'");
    target.attachLayout = (LinearLayout) finder.castView(view, R.id.attach_layout, "field 'attachLayout'");
    view = (View) finder.findRequiredView(source, R.id.homework_audio_answer, "field 'homeworkAudioAnswer'");
    target.homeworkAudioAnswer = (TweetPlayView) finder.castView(view, R.id.homework_audio_answer, "field 'homeworkAudioAnswer'");
    view = (View) finder.findRequiredView(source, R.id.tv_show_english_read_sys_comment, "field 'tvShowEnglishReadSysComment'");
    target.tvShowEnglishReadSysComment = (TextView) finder.castView(view, R.id.tv_show_english_read_sys_comment, "field 'tvShowEnglishReadSysComment'");
    view = (View) finder.findRequiredView(source, R.id.ll_show_english_read_score, "field 'llShowEnglishReadScore'");
    target.llShowEnglishReadScore = (LinearLayout) finder.castView(view, R.id.ll_show_english_read_score, "field 'llShowEnglishReadScore'");
    view = (View) finder.findRequiredView(source, R.id.tv_show_english_read_score, "field 'tvShowEnglishReadScore'");
    target.tvShowEnglishReadScore = (TextView) finder.castView(view, R.id.tv_show_english_read_score, "field 'tvShowEnglishReadScore'");
    view = (View) finder.findRequiredView(source, R.id.tv_show_english_read_score_title, "field 'tvShowEnglishReadScoreTitle'");
    target.tvShowEnglishReadScoreTitle = (TextView) finder.castView(view, R.id.tv_show_english_read_score_title, "field 'tvShowEnglishReadScoreTitle'");
    view = (View) finder.findRequiredView(source, R.id.sl_homework_container, "field 'slHomeworkContainer'");
    // The scroll container is bound last, but nothing depends on the order of these assignments.
    target.slHomeworkContainer = (ScrollView) finder.castView(view, R.id.sl_homework_container, "field 'slHomeworkContainer'");
  }

  /**
   * Clears every reference that bind set, so the fragment holds no views once its hierarchy is
   * released. Any access to these fields after this point finds null.
   */
  @Override public void unbind(T target) {
    target.mRecordView = null;
    target.llBottomOperate = null;
    target.tvOperateExcellent = null;
    target.tvOperateVoice = null;
    target.tvOperateWord = null;
    target.tvOperateReject = null;
    target.tvOperateScore = null;
    target.tvShowCorrectTitle = null;
    target.llShowCorrectScore = null;
    target.tvShowCorrectScore = null;
    target.rlShowCorrectComment = null;
    target.tvShowCorrectTextComment = null;
    target.llShowCorrectAudioCommment = null;
    target.vVoice = null;
    target.rlShowCorrectReject = null;
    target.tvShowCorrectRejectTitle = null;
    target.tvShowCorrectRejectContent = null;
    target.headerLayoutInfo = null;
    target.imgPhoto = null;
    target.tvName = null;
    target.tvDate = null;
    target.ivYouxiu = null;
    target.tvHomeworkContentTitle = null;
    target.rlPictureGallery = null;
    target.ivGridOnlyOne = null;
    target.gridView = null;
    target.preview = null;
    target.editedGv = null;
    target.attachLayout = null;
    target.homeworkAudioAnswer = null;
    target.tvShowEnglishReadSysComment = null;
    target.llShowEnglishReadScore = null;
    target.tvShowEnglishReadScore = null;
    target.tvShowEnglishReadScoreTitle = null;
    target.slHomeworkContainer = null;
  }
}
