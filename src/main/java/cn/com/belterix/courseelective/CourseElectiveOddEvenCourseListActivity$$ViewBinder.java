/*
 * Fills the four view fields of the odd/even course list activity from its layout. Each view is
 * looked up as required by id, and the widget-typed fields are cast to their declared type. unbind
 * nulls the same four fields, so bind must have run before the activity touches them.
 */
package cn.com.belterix.courseelective;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class CourseElectiveOddEvenCourseListActivity$$ViewBinder<T extends cn.com.belterix.courseelective.CourseElectiveOddEvenCourseListActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_op, "field 'tvOp'");
    target.tvOp = finder.castView(view, R.id.tv_op, "field 'tvOp'");
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    // The divider field is declared as a plain View, so it is assigned without the cast the other
    // three fields go through.
    target.divider = view;
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    view = finder.findRequiredView(source, R.id.lv_course, "field 'lvCourse'");
    target.lvCourse = finder.castView(view, R.id.lv_course, "field 'lvCourse'");
  }

  @Override
  public void unbind(T target) {
    target.tvOp = null;
    target.divider = null;
    target.tvTip = null;
    target.lvCourse = null;
  }
}
