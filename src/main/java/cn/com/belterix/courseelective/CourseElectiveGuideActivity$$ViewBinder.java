/*
 * Binds eight views of the course-elective guide screen onto the activity's fields: bind looks
 * each one up by resource id in the source and casts it to the field's type, and unbind sets the
 * same eight fields back to null. The quoted field description is what the finder reports if a
 * required view is missing or has the wrong type.
 */
package cn.com.belterix.courseelective;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class CourseElectiveGuideActivity$$ViewBinder<T extends cn.com.belterix.courseelective.CourseElectiveGuideActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Reuses one local view for every lookup. Each find and cast pair stands on its own, so the
   * order of the pairs does not matter.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_elective_type, "field 'tvElectiveType'");
    target.tvElectiveType = finder.castView(view, R.id.tv_elective_type, "field 'tvElectiveType'");
    view = finder.findRequiredView(source, R.id.tv_time_status, "field 'tvTimeStatus'");
    target.tvTimeStatus = finder.castView(view, R.id.tv_time_status, "field 'tvTimeStatus'");
    view = finder.findRequiredView(source, R.id.tv_time_left, "field 'tvTimeLeft'");
    target.tvTimeLeft = finder.castView(view, R.id.tv_time_left, "field 'tvTimeLeft'");
    view = finder.findRequiredView(source, R.id.ll_require_container, "field 'llRequireContainer'");
    target.llRequireContainer = finder.castView(view, R.id.ll_require_container, "field 'llRequireContainer'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_see_course_list, "field 'tvSeeCourseList'");
    target.tvSeeCourseList = finder.castView(view, R.id.tv_see_course_list, "field 'tvSeeCourseList'");
    view = finder.findRequiredView(source, R.id.ll_time_container, "field 'llTimeContainer'");
    target.llTimeContainer = finder.castView(view, R.id.ll_time_container, "field 'llTimeContainer'");
    view = finder.findRequiredView(source, R.id.ll_status_container, "field 'llStatusContainer'");
    target.llStatusContainer = finder.castView(view, R.id.ll_status_container, "field 'llStatusContainer'");
  }

  /**
   * Drops the activity's references to the views. Fields are only valid between bind and unbind.
   */
  @Override
  public void unbind(T target) {
    target.tvElectiveType = null;
    target.tvTimeStatus = null;
    target.tvTimeLeft = null;
    target.llRequireContainer = null;
    target.tvStatus = null;
    target.tvSeeCourseList = null;
    target.llTimeContainer = null;
    target.llStatusContainer = null;
  }
}
