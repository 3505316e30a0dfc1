/*
 * Binds the eleven view fields of NewSiftView to views in its layout and releases them again. bind
 * runs one lookup per field by resource id and unbind clears the same fields, so the two methods
 * must always list the same members.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class NewSiftView$$ViewBinder<T extends NewSiftView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the source, so every id listed here must
   * exist in the inflated layout. castView then converts the found view to the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // noDataView is declared as a plain View, so the found view is assigned directly with no
    // castView step.
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'noDataView'");
    target.noDataView = view;
    view = finder.findRequiredView(source, R.id.level_layout, "field 'level_layout'");
    target.level_layout = finder.castView(view, R.id.level_layout, "field 'level_layout'");
    view = finder.findRequiredView(source, R.id.id_gv_level, "field 'levelFlow'");
    target.levelFlow = finder.castView(view, R.id.id_gv_level, "field 'levelFlow'");
    view = finder.findRequiredView(source, R.id.subject_layout, "field 'subject_layout'");
    target.subject_layout = finder.castView(view, R.id.subject_layout, "field 'subject_layout'");
    view = finder.findRequiredView(source, R.id.id_gv_subject, "field 'subjectFlow'");
    target.subjectFlow = finder.castView(view, R.id.id_gv_subject, "field 'subjectFlow'");
    view = finder.findRequiredView(source, R.id.version_layout, "field 'version_layout'");
    target.version_layout = finder.castView(view, R.id.version_layout, "field 'version_layout'");
    view = finder.findRequiredView(source, R.id.id_gv_version, "field 'versionFlow'");
    target.versionFlow = finder.castView(view, R.id.id_gv_version, "field 'versionFlow'");
    view = finder.findRequiredView(source, R.id.grade_layout, "field 'grade_layout'");
    target.grade_layout = finder.castView(view, R.id.grade_layout, "field 'grade_layout'");
    view = finder.findRequiredView(source, R.id.id_gv_grade, "field 'gradeFlow'");
    target.gradeFlow = finder.castView(view, R.id.id_gv_grade, "field 'gradeFlow'");
    view = finder.findRequiredView(source, R.id.school_layout, "field 'school_layout'");
    target.school_layout = finder.castView(view, R.id.school_layout, "field 'school_layout'");
    view = finder.findRequiredView(source, R.id.id_gv_school, "field 'schoolFlow'");
    target.schoolFlow = finder.castView(view, R.id.id_gv_school, "field 'schoolFlow'");
  }

  /**
   * Nulls every field that bind set, so the activity keeps no view references after unbinding. Any
   * field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.noDataView = null;
    target.level_layout = null;
    target.levelFlow = null;
    target.subject_layout = null;
    target.subjectFlow = null;
    target.version_layout = null;
    target.versionFlow = null;
    target.grade_layout = null;
    target.gradeFlow = null;
    target.school_layout = null;
    target.schoolFlow = null;
  }
}
