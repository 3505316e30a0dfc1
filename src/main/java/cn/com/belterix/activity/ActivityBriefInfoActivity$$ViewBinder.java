/*
 * Binds the views of ActivityBriefInfoActivity's layout to its @Bind fields and clears them again.
 * bind looks up each of the eleven views by resource id in source, casts it to the field's
 * declared type and stores it on the target. unbind sets the same eleven fields to null, so the
 * target stops referencing the view tree; calls are meant to pair as bind then unbind.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.CustomGridView;

/**
 * T is the activity or a subclass, so its package-private view fields can be assigned directly.
 */
public class ActivityBriefInfoActivity$$ViewBinder<T extends cn.com.belterix.activity.ActivityBriefInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so if the layout lacks any of these ids, binding
   * fails instead of leaving a field null, and the quoted text names the field in that error.
   * castView then converts the View to the field's type; for example, the gv_activity_desc view
   * must really be a CustomGridView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_activity_desc_title, "field 'tv_activity_desc_title'");
    target.tv_activity_desc_title = finder.castView(view, R.id.tv_activity_desc_title, "field 'tv_activity_desc_title'");
    view = finder.findRequiredView(source, R.id.iv_activity_desc_details_image, "field 'iv_activity_desc_details_image'");
    target.iv_activity_desc_details_image = finder.castView(view, R.id.iv_activity_desc_details_image, "field 'iv_activity_desc_details_image'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_name, "field 'tv_activity_desc_name'");
    target.tv_activity_desc_name = finder.castView(view, R.id.tv_activity_desc_name, "field 'tv_activity_desc_name'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_time, "field 'tv_activity_desc_time'");
    target.tv_activity_desc_time = finder.castView(view, R.id.tv_activity_desc_time, "field 'tv_activity_desc_time'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_loacation, "field 'tv_activity_desc_loacation'");
    target.tv_activity_desc_loacation = finder.castView(view, R.id.tv_activity_desc_loacation, "field 'tv_activity_desc_loacation'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_desc, "field 'tv_activity_desc_desc'");
    target.tv_activity_desc_desc = finder.castView(view, R.id.tv_activity_desc_desc, "field 'tv_activity_desc_desc'");
    view = finder.findRequiredView(source, R.id.rl_activity_desc_attends, "field 'rl_activity_desc_attends'");
    target.rl_activity_desc_attends = finder.castView(view, R.id.rl_activity_desc_attends, "field 'rl_activity_desc_attends'");
    view = finder.findRequiredView(source, R.id.gv_activity_desc, "field 'gv_activity_desc'");
    target.gv_activity_desc = finder.castView(view, R.id.gv_activity_desc, "field 'gv_activity_desc'");
    view = finder.findRequiredView(source, R.id.tv_activity_desc_attends, "field 'tv_activity_desc_attends'");
    target.tv_activity_desc_attends = finder.castView(view, R.id.tv_activity_desc_attends, "field 'tv_activity_desc_attends'");
    // These two fields use camelCase names that differ from their snake_case ids, and the message
    // text follows the field name, not the id.
    view = finder.findRequiredView(source, R.id.attach_layout, "field 'attachLayout'");
    target.attachLayout = finder.castView(view, R.id.attach_layout, "field 'attachLayout'");
    view = finder.findRequiredView(source, R.id.rl_activity_attach, "field 'rlActivityAttach'");
    target.rlActivityAttach = finder.castView(view, R.id.rl_activity_attach, "field 'rlActivityAttach'");
  }

  /**
   * Only drops the references; listeners and adapters already set on those views are left as they
   * are.
   */
  @Override public void unbind(T target) {
    target.tv_activity_desc_title = null;
    target.iv_activity_desc_details_image = null;
    target.tv_activity_desc_name = null;
    target.tv_activity_desc_time = null;
    target.tv_activity_desc_loacation = null;
    target.tv_activity_desc_desc = null;
    target.rl_activity_desc_attends = null;
    target.gv_activity_desc = null;
    target.tv_activity_desc_attends = null;
    target.attachLayout = null;
    target.rlActivityAttach = null;
  }
}
