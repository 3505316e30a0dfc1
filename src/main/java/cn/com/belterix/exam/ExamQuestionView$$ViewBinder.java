/*
 * Generated ButterKnife binder for ExamQuestionView: bind finds the views with ids tvExamName and
 * pager, casts them into the activity's fields and fails with the quoted field name if a view is
 * missing; unbind sets both fields back to null.
 */
package cn.com.belterix.exam;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ExamQuestionView$$ViewBinder<T extends ExamQuestionView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.tvExamName, "field 'tvExamName'");
    target.tvExamName = (TextView) finder.castView(view, R.id.tvExamName, "field 'tvExamName'");
    View view1 = (View) finder.findRequiredView(source, R.id.pager, "field 'examPager'");
    target.examPager = (ViewPager) finder.castView(view1, R.id.pager, "field 'examPager'");
  }

  @Override public void unbind(T target) {
    target.tvExamName = null;
    target.examPager = null;
  }
}
