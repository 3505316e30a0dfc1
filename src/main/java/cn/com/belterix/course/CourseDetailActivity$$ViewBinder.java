/*
 * Attaches six views from an inflated layout to the matching fields of a CourseDetailActivity,
 * looking each up by resource id and casting it to the field's declared type. bind() fills the
 * fields and unbind() clears them, so the activity only touches these fields between the two
 * calls.
 */
package cn.com.belterix.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HorizonalScrollPager;

public class CourseDetailActivity$$ViewBinder<T extends CourseDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field uses a required lookup followed by a cast. The quoted field name is the text the
   * finder uses to describe a view that is missing or of the wrong type, so the name must match
   * the field if it is renamed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_pager_container, "field 'll_pager_container'");
    target.ll_pager_container = finder.castView(view, R.id.ll_pager_container, "field 'll_pager_container'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.tv_course_name, "field 'tv_course_name'");
    target.tv_course_name = finder.castView(view, R.id.tv_course_name, "field 'tv_course_name'");
    view = finder.findRequiredView(source, R.id.tv_course_author, "field 'tv_course_author'");
    target.tv_course_author = finder.castView(view, R.id.tv_course_author, "field 'tv_course_author'");
    view = finder.findRequiredView(source, R.id.tv_course_subject, "field 'tv_course_subject'");
    target.tv_course_subject = finder.castView(view, R.id.tv_course_subject, "field 'tv_course_subject'");
    view = finder.findRequiredView(source, R.id.widget_header_back, "field 'widget_header_back'");
    target.widget_header_back = finder.castView(view, R.id.widget_header_back, "field 'widget_header_back'");
  }

  /**
   * Nulls every field bind() set, releasing the references to the views, so the fields must not be
   * used after this call.
   */
  @Override public void unbind(T target) {
    target.ll_pager_container = null;
    target.pager = null;
    target.tv_course_name = null;
    target.tv_course_author = null;
    target.tv_course_subject = null;
    target.widget_header_back = null;
  }
}
