/*
 * ButterKnife binder for FileExp: bind finds the required LinearLayout by id and stores it in
 * ll_file_nav, which the activity fills with breadcrumb views; unbind sets the field back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class FileExp$$ViewBinder<T extends cn.com.belterix.clover.view.FileExp> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ll_file_nav, "field 'll_file_nav'");
    target.ll_file_nav = (LinearLayout) finder.castView(view, R.id.ll_file_nav, "field 'll_file_nav'");
  }

  @Override public void unbind(T target) {
    target.ll_file_nav = null;
  }
}
