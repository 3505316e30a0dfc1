/*
 * Binds nine views of a ClassCreateActivity to its fields by resource id, and later releases them.
 * bind looks up each id in source through the Finder and casts the view to the field's type.
 * unbind clears the same nine fields. The quoted "field '...'" strings only describe the target
 * field for the Finder's messages.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassCreateActivity$$ViewBinder<T extends cn.com.belterix.classcenter.ClassCreateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a missing id makes ButterKnife throw rather than leave
   * a null field. Each cast is checked against the declared field type, so an id pointing to a
   * view of another kind also fails here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_class_level, "field 'tvClassLevel'");
    target.tvClassLevel = finder.castView(view, R.id.tv_class_level, "field 'tvClassLevel'");
    view = finder.findRequiredView(source, R.id.ll_class_level, "field 'llClassLevel'");
    target.llClassLevel = finder.castView(view, R.id.ll_class_level, "field 'llClassLevel'");
    view = finder.findRequiredView(source, R.id.et_class_annual, "field 'etClassAnnual'");
    target.etClassAnnual = finder.castView(view, R.id.et_class_annual, "field 'etClassAnnual'");
    view = finder.findRequiredView(source, R.id.et_class_name, "field 'etClassName'");
    target.etClassName = finder.castView(view, R.id.et_class_name, "field 'etClassName'");
    view = finder.findRequiredView(source, R.id.btn_create, "field 'btnCreate'");
    target.btnCreate = finder.castView(view, R.id.btn_create, "field 'btnCreate'");
    view = finder.findRequiredView(source, R.id.ll_create_view, "field 'llCreateView'");
    target.llCreateView = finder.castView(view, R.id.ll_create_view, "field 'llCreateView'");
    view = finder.findRequiredView(source, R.id.ll_create_completed, "field 'llCreateCompleted'");
    target.llCreateCompleted = finder.castView(view, R.id.ll_create_completed, "field 'llCreateCompleted'");
    view = finder.findRequiredView(source, R.id.id_share_wechat, "field 'shareWechat'");
    target.shareWechat = finder.castView(view, R.id.id_share_wechat, "field 'shareWechat'");
    view = finder.findRequiredView(source, R.id.id_share_sms, "field 'shareSMS'");
    target.shareSMS = finder.castView(view, R.id.id_share_sms, "field 'shareSMS'");
  }

  /**
   * Sets each field that bind assigned back to null, so the activity no longer refers to its views
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.tvClassLevel = null;
    target.llClassLevel = null;
    target.etClassAnnual = null;
    target.etClassName = null;
    target.btnCreate = null;
    target.llCreateView = null;
    target.llCreateCompleted = null;
    target.shareWechat = null;
    target.shareSMS = null;
  }
}
