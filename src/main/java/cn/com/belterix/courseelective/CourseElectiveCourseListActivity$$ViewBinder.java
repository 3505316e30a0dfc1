/*
 * Binds the activity's lvCourse field to the lv_course view through ButterKnife's finder, which
 * requires that view to exist, and clears the field on unbind.
 */
package cn.com.belterix.courseelective;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class CourseElectiveCourseListActivity$$ViewBinder<T extends CourseElectiveCourseListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_course, "field 'lvCourse'");
    target.lvCourse = finder.castView(view, R.id.lv_course, "field 'lvCourse'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the field lets the list view be released once the activity is unbound.
    target.lvCourse = null;
  }
}
