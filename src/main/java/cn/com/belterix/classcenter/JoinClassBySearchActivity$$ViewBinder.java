/*
 * Implements ButterKnife's ViewBinder for the class search-and-join screen. bind looks up each
 * required view in the source by resource id and stores it in the matching field of the target,
 * and unbind sets the same seven fields back to null, so the target holds no views after
 * unbinding.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class JoinClassBySearchActivity$$ViewBinder<T extends JoinClassBySearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a missing id in the inflated layout is
    // reported against that field.
    view = finder.findRequiredView(source, R.id.join_level_layout, "field 'levelView'");
    target.levelView = finder.castView(view, R.id.join_level_layout, "field 'levelView'");
    view = finder.findRequiredView(source, R.id.join_grade_layout, "field 'gradeView'");
    target.gradeView = finder.castView(view, R.id.join_grade_layout, "field 'gradeView'");
    view = finder.findRequiredView(source, R.id.join_class_layout, "field 'classView'");
    target.classView = finder.castView(view, R.id.join_class_layout, "field 'classView'");
    view = finder.findRequiredView(source, R.id.join_level_tv, "field 'levelTextView'");
    target.levelTextView = finder.castView(view, R.id.join_level_tv, "field 'levelTextView'");
    view = finder.findRequiredView(source, R.id.join_grade_tv, "field 'gradeTextView'");
    target.gradeTextView = finder.castView(view, R.id.join_grade_tv, "field 'gradeTextView'");
    view = finder.findRequiredView(source, R.id.join_class_tv, "field 'classTextView'");
    target.classTextView = finder.castView(view, R.id.join_class_tv, "field 'classTextView'");
    // remarkText is declared as a plain View, so it is assigned directly without castView.
    view = finder.findRequiredView(source, R.id.remarkText, "field 'remarkText'");
    target.remarkText = view;
  }

  @Override public void unbind(T target) {
    target.levelView = null;
    target.gradeView = null;
    target.classView = null;
    target.levelTextView = null;
    target.gradeTextView = null;
    target.classTextView = null;
    target.remarkText = null;
  }
}
