/*
 * Butter Knife binder for WeiKeOutPubView. bind looks up the four filter-label views by resource
 * id in the given source and assigns them to the fragment's package-private fields, and unbind
 * sets the same fields back to null. findRequiredView is the required-view lookup, so a layout
 * that lacks any of these ids fails at bind time instead of leaving a null field.
 */
package cn.com.belterix.weike;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class WeiKeOutPubView$$ViewBinder<T extends WeiKeOutPubView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvLevelSort, "field 'tvLevelSort'");
    target.tvLevelSort = finder.castView(view, R.id.tvLevelSort, "field 'tvLevelSort'");
    view = finder.findRequiredView(source, R.id.tvGradeSort, "field 'tvGradeSort'");
    target.tvGradeSort = finder.castView(view, R.id.tvGradeSort, "field 'tvGradeSort'");
    view = finder.findRequiredView(source, R.id.tvSubjectSort, "field 'tvSubjectSort'");
    target.tvSubjectSort = finder.castView(view, R.id.tvSubjectSort, "field 'tvSubjectSort'");
    view = finder.findRequiredView(source, R.id.tvVersionSort, "field 'tvVersionSort'");
    target.tvVersionSort = finder.castView(view, R.id.tvVersionSort, "field 'tvVersionSort'");
  }

  /**
   * Drops the fragment's hold on the old labels when its view goes away; bind must run again
   * before init or onActivityResult touch them.
   */
  @Override public void unbind(T target) {
    target.tvLevelSort = null;
    target.tvGradeSort = null;
    target.tvSubjectSort = null;
    target.tvVersionSort = null;
  }
}
