/*
 * Binds each view of the comment screen's layout into the matching fields of an
 * ActivityAddCommentActivity, and clears those fields again. bind looks up every id in the source
 * through the ButterKnife finder, which fails for a missing required view. It then casts each view
 * to the type of the field that receives it. unbind sets the same fields back to null. The two
 * methods must stay in step: a field added to one belongs in the other, with the same id as its
 * @Bind annotation.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.TweetPlayView;

import com.elrazo.multiselectalbum.NoScrollGridView;

/**
 * The type bound on T lets the same binder fill the fields of any subclass of the activity, since
 * only fields declared there are touched.
 */
public class ActivityAddCommentActivity$$ViewBinder<T extends ActivityAddCommentActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Fields are filled in layout-id order; each is independent, so the order matters only for which
   * missing view is reported first.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup; it holds the raw view between the required
    // lookup and the cast.
    View view;
    // The quoted text only names the field in the error raised when the id is absent or the view
    // has the wrong type; it does not select anything.
    view = finder.findRequiredView(source, R.id.et_reply_main_content, "field 'et_reply_main_content'");
    target.et_reply_main_content = finder.castView(view, R.id.et_reply_main_content, "field 'et_reply_main_content'");
    view = finder.findRequiredView(source, R.id.iv_reply_main_emotion, "field 'iv_reply_main_emotion'");
    target.iv_reply_main_emotion = finder.castView(view, R.id.iv_reply_main_emotion, "field 'iv_reply_main_emotion'");
    view = finder.findRequiredView(source, R.id.iv_reply_main_keybroad, "field 'iv_reply_main_keybroad'");
    target.iv_reply_main_keybroad = finder.castView(view, R.id.iv_reply_main_keybroad, "field 'iv_reply_main_keybroad'");
    view = finder.findRequiredView(source, R.id.tv_reply_main_wordNum, "field 'tv_reply_main_wordNum'");
    target.tv_reply_main_wordNum = finder.castView(view, R.id.tv_reply_main_wordNum, "field 'tv_reply_main_wordNum'");
    view = finder.findRequiredView(source, R.id.mgv_reply_main_picture, "field 'mgv_reply_main_picture'");
    target.mgv_reply_main_picture = finder.castView(view, R.id.mgv_reply_main_picture, "field 'mgv_reply_main_picture'");
    view = finder.findRequiredView(source, R.id.tv_reply_main_record, "field 'tv_reply_main_record'");
    target.tv_reply_main_record = finder.castView(view, R.id.tv_reply_main_record, "field 'tv_reply_main_record'");
    view = finder.findRequiredView(source, R.id.rl_reply_main_record, "field 'rl_reply_main_record'");
    target.rl_reply_main_record = finder.castView(view, R.id.rl_reply_main_record, "field 'rl_reply_main_record'");
    view = finder.findRequiredView(source, R.id.rl_reply_main_recorder_box, "field 'rl_reply_main_recorder_box'");
    target.rl_reply_main_recorder_box = finder.castView(view, R.id.rl_reply_main_recorder_box, "field 'rl_reply_main_recorder_box'");
    view = finder.findRequiredView(source, R.id.tv_reply_main_recorder_desc, "field 'tv_reply_main_recorder_desc'");
    target.tv_reply_main_recorder_desc = finder.castView(view, R.id.tv_reply_main_recorder_desc, "field 'tv_reply_main_recorder_desc'");
    view = finder.findRequiredView(source, R.id.btn_reply_main_finish_record, "field 'btn_reply_main_finish_record'");
    target.btn_reply_main_finish_record = finder.castView(view, R.id.btn_reply_main_finish_record, "field 'btn_reply_main_finish_record'");
    view = finder.findRequiredView(source, R.id.btn_reply_main_remove_record, "field 'btn_reply_main_remove_record'");
    target.btn_reply_main_remove_record = finder.castView(view, R.id.btn_reply_main_remove_record, "field 'btn_reply_main_remove_record'");
    view = finder.findRequiredView(source, R.id.ll_reply_main_record_icon_box, "field 'll_reply_main_record_icon_box'");
    target.ll_reply_main_record_icon_box = finder.castView(view, R.id.ll_reply_main_record_icon_box, "field 'll_reply_main_record_icon_box'");
    view = finder.findRequiredView(source, R.id.iv_reply_main_record_icon, "field 'iv_reply_main_record_icon'");
    target.iv_reply_main_record_icon = finder.castView(view, R.id.iv_reply_main_record_icon, "field 'iv_reply_main_record_icon'");
    view = finder.findRequiredView(source, R.id.rl_reply_main_play_record_box, "field 'rl_reply_main_play_record_box'");
    target.rl_reply_main_play_record_box = finder.castView(view, R.id.rl_reply_main_play_record_box, "field 'rl_reply_main_play_record_box'");
    // Here the field name differs from the id name, so the error text names the field vVoice
    // rather than the id.
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
    target.vVoice = finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
  }

  /**
   * Nulling every bound field drops the activity's references to its views after unbinding; the
   * order of these assignments does not matter.
   */
  @Override
  public void unbind(T target) {
    target.et_reply_main_content = null;
    target.iv_reply_main_emotion = null;
    target.iv_reply_main_keybroad = null;
    target.tv_reply_main_wordNum = null;
    target.mgv_reply_main_picture = null;
    target.tv_reply_main_record = null;
    target.rl_reply_main_record = null;
    target.rl_reply_main_recorder_box = null;
    target.tv_reply_main_recorder_desc = null;
    target.btn_reply_main_finish_record = null;
    target.btn_reply_main_remove_record = null;
    target.ll_reply_main_record_icon_box = null;
    target.iv_reply_main_record_icon = null;
    target.rl_reply_main_play_record_box = null;
    target.vVoice = null;
  }
}
