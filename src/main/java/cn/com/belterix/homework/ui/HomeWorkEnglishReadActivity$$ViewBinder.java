/*
 * Fills the eight @Bind view fields of HomeWorkEnglishReadActivity from its layout when bind runs,
 * and clears the same fields in unbind. Each field is set in two steps. First the view is found in
 * source by its resource id. Then it is cast to the field's declared type. The quoted field
 * description only appears in the error ButterKnife raises when a view is missing or has the wrong
 * type.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class HomeWorkEnglishReadActivity$$ViewBinder<T extends HomeWorkEnglishReadActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws rather than returning null, so when bind returns normally every listed
   * field is non-null. The order of the pairs does not matter, because each lookup is independent.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'headerOperate'");
    target.headerOperate = finder.castView(view, R.id.header_operate, "field 'headerOperate'");
    view = finder.findRequiredView(source, R.id.rl_show_record, "field 'rlShowRecord'");
    target.rlShowRecord = finder.castView(view, R.id.rl_show_record, "field 'rlShowRecord'");
    view = finder.findRequiredView(source, R.id.ll_txt_content, "field 'llTxtContent'");
    target.llTxtContent = finder.castView(view, R.id.ll_txt_content, "field 'llTxtContent'");
    view = finder.findRequiredView(source, R.id.iv_record, "field 'ivRecord'");
    target.ivRecord = finder.castView(view, R.id.iv_record, "field 'ivRecord'");
    view = finder.findRequiredView(source, R.id.iv_record_anim, "field 'ivRecordAnim'");
    target.ivRecordAnim = finder.castView(view, R.id.iv_record_anim, "field 'ivRecordAnim'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so the activity stops referencing its views. Any
   * field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerTitle = null;
    target.headerOperate = null;
    target.rlShowRecord = null;
    target.llTxtContent = null;
    target.ivRecord = null;
    target.ivRecordAnim = null;
    target.tvName = null;
  }
}
