/*
 * Wires a SiftView's widget fields to views found in a layout. bind looks up each id in the source
 * through the finder, casts the view to the field's widget type and stores it on the target.
 * unbind sets all eight of those fields back to null, so the target no longer holds the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SiftView$$ViewBinder<T extends SiftView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the quoted field name is the text it reports
    // in that case, so binding stops at the first missing view.
    view = finder.findRequiredView(source, R.id.siftList, "field 'siftList'");
    target.siftList = (ListView) finder.castView(view, R.id.siftList, "field 'siftList'");
    view = finder.findRequiredView(source, R.id.grade_layout, "field 'grade_layout'");
    target.grade_layout = (RelativeLayout) finder.castView(view, R.id.grade_layout, "field 'grade_layout'");
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = (ImageView) finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.rb_grade, "field 'rbGrade'");
    target.rbGrade = (RadioButton) finder.castView(view, R.id.rb_grade, "field 'rbGrade'");
    view = finder.findRequiredView(source, R.id.rb_subject, "field 'rbSubject'");
    target.rbSubject = (RadioButton) finder.castView(view, R.id.rb_subject, "field 'rbSubject'");
    view = finder.findRequiredView(source, R.id.rb_teacher, "field 'rbTeacher'");
    target.rbTeacher = (RadioButton) finder.castView(view, R.id.rb_teacher, "field 'rbTeacher'");
    view = finder.findRequiredView(source, R.id.rg_sift, "field 'rgSift'");
    target.rgSift = (RadioGroup) finder.castView(view, R.id.rg_sift, "field 'rgSift'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'noDataView'");
    // No cast is needed here, because noDataView is declared as a plain View.
    target.noDataView = view;
  }

  @Override public void unbind(T target) {
    target.siftList = null;
    target.grade_layout = null;
    target.ivLoading = null;
    target.rbGrade = null;
    target.rbSubject = null;
    target.rbTeacher = null;
    target.rgSift = null;
    target.noDataView = null;
  }
}
