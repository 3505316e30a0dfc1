/*
 * Binds the fragment's five filter-label TextViews to the views with the matching ids in the
 * inflated layout, and clears those fields again on unbind. Each id goes through findRequiredView,
 * which fails when the id is missing, so the layout must contain all five views; castView then
 * stores each view in the target's package-visible field.
 */
package cn.com.belterix.weike;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class WeiKeInSchoolView$$ViewBinder<T extends WeiKeInSchoolView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvGradeSort, "field 'tvGradeSort'");
    target.tvGradeSort = finder.castView(view, R.id.tvGradeSort, "field 'tvGradeSort'");
    view = finder.findRequiredView(source, R.id.tvSubjectSort, "field 'tvSubjectSort'");
    target.tvSubjectSort = finder.castView(view, R.id.tvSubjectSort, "field 'tvSubjectSort'");
    view = finder.findRequiredView(source, R.id.tvTeacherSort, "field 'tvTeacherSort'");
    target.tvTeacherSort = finder.castView(view, R.id.tvTeacherSort, "field 'tvTeacherSort'");
    view = finder.findRequiredView(source, R.id.tvNewSort, "field 'tvNewSort'");
    target.tvNewSort = finder.castView(view, R.id.tvNewSort, "field 'tvNewSort'");
    view = finder.findRequiredView(source, R.id.tvSchoolSort, "field 'tvSchoolSort'");
    target.tvSchoolSort = finder.castView(view, R.id.tvSchoolSort, "field 'tvSchoolSort'");
  }

  /**
   * Nulls every field that bind set, so the fragment keeps no view references once its views are
   * released. It must list the same fields as bind.
   */
  @Override public void unbind(T target) {
    target.tvGradeSort = null;
    target.tvSubjectSort = null;
    target.tvTeacherSort = null;
    target.tvNewSort = null;
    target.tvSchoolSort = null;
  }
}
