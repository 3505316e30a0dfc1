/*
 * Binds the fragment's five view fields to views found by id in the source, and clears them again
 * on unbind; each lookup is required, so a missing id fails the bind with the quoted field name in
 * its message.
 */
package cn.com.belterix.schoolreport;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ScoreResultFragment$$ViewBinder<T extends ScoreResultFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * Each view is looked up and cast to its field's type in turn; noScoreTips is a plain View, so
   * it is assigned without a cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switcher, "field 'switcher'");
    target.switcher = finder.castView(view, R.id.switcher, "field 'switcher'");
    view = finder.findRequiredView(source, R.id.no_score, "field 'noScoreTips'");
    target.noScoreTips = view;
    view = finder.findRequiredView(source, R.id.score_name, "field 'scoreName'");
    target.scoreName = finder.castView(view, R.id.score_name, "field 'scoreName'");
    view = finder.findRequiredView(source, R.id.score_type, "field 'scoreType'");
    target.scoreType = finder.castView(view, R.id.score_type, "field 'scoreType'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
  }

  /**
   * Nulls every bound field so the fragment no longer holds references to the views once its
   * layout is gone.
   */
  @Override public void unbind(T target) {
    target.switcher = null;
    target.noScoreTips = null;
    target.scoreName = null;
    target.scoreType = null;
    target.title = null;
  }
}
