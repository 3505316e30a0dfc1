/*
 * Binds the nine view fields of ActivityCreateActivity and later releases them. bind looks each
 * view up by its resource id in the given source and assigns it to the matching field on the
 * target. unbind sets those same fields back to null.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * The type bound T is ActivityCreateActivity or a subclass, so bind and unbind can write straight
 * to its package-visible view fields.
 */
public class ActivityCreateActivity$$ViewBinder<T extends ActivityCreateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view takes two steps. findRequiredView fetches the view by id, with a description naming
   * the field for the error when the id is absent. castView then converts it to the field's
   * declared type, such as EditText, ImageView or TextView.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_create_activity_name, "field 'et_create_activity_name'");
    target.et_create_activity_name = finder.castView(view, R.id.et_create_activity_name, "field 'et_create_activity_name'");
    view = finder.findRequiredView(source, R.id.iv_create_activity_cover, "field 'iv_create_activity_cover'");
    target.iv_create_activity_cover = finder.castView(view, R.id.iv_create_activity_cover, "field 'iv_create_activity_cover'");
    view = finder.findRequiredView(source, R.id.tv_create_activity_begintime, "field 'tv_create_activity_begintime'");
    target.tv_create_activity_begintime = finder.castView(view, R.id.tv_create_activity_begintime, "field 'tv_create_activity_begintime'");
    view = finder.findRequiredView(source, R.id.tv_create_activity_endtime, "field 'tv_create_activity_endtime'");
    target.tv_create_activity_endtime = finder.castView(view, R.id.tv_create_activity_endtime, "field 'tv_create_activity_endtime'");
    view = finder.findRequiredView(source, R.id.et_create_activity_location, "field 'et_create_activity_location'");
    target.et_create_activity_location = finder.castView(view, R.id.et_create_activity_location, "field 'et_create_activity_location'");
    view = finder.findRequiredView(source, R.id.et_create_activity_describle, "field 'et_create_activity_describle'");
    target.et_create_activity_describle = finder.castView(view, R.id.et_create_activity_describle, "field 'et_create_activity_describle'");
    // The three role views use ids with a cb_ prefix, but they are bound into camel-case fields
    // typed as TextView.
    view = finder.findRequiredView(source, R.id.cb_teacher, "field 'cbTeacher'");
    target.cbTeacher = finder.castView(view, R.id.cb_teacher, "field 'cbTeacher'");
    view = finder.findRequiredView(source, R.id.cb_student, "field 'cbStudent'");
    target.cbStudent = finder.castView(view, R.id.cb_student, "field 'cbStudent'");
    view = finder.findRequiredView(source, R.id.cb_parent, "field 'cbParent'");
    target.cbParent = finder.castView(view, R.id.cb_parent, "field 'cbParent'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the activity holds no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.et_create_activity_name = null;
    target.iv_create_activity_cover = null;
    target.tv_create_activity_begintime = null;
    target.tv_create_activity_endtime = null;
    target.et_create_activity_location = null;
    target.et_create_activity_describle = null;
    target.cbTeacher = null;
    target.cbStudent = null;
    target.cbParent = null;
  }
}
