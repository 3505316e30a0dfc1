/*
 * Connects the fragment's two view fields to the inflated layout. bind looks up each required id
 * and casts the text view to TextView. unbind clears both fields so the fragment stops holding the
 * views.
 */
package cn.com.belterix.schoolreport;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ExamResultsFragment$$ViewBinder<T extends cn.com.belterix.schoolreport.ExamResultsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_neterr, "field 'emptyText'");
    target.emptyText = (TextView) finder.castView(view, R.id.txt_neterr, "field 'emptyText'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.emptyText = null;
    target.emptyView = null;
  }
}
