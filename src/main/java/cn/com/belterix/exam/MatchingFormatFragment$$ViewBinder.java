/*
 * Looks up each required view of a MatchingFormatFragment layout by resource id in the source and
 * casts it into the matching fragment field. Besides the shared header, title, answer, statistic
 * and analysis views, it binds two ViewStubs and the LinearLayout container. unbind clears the
 * same nine fields.
 */
package cn.com.belterix.exam;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class MatchingFormatFragment$$ViewBinder<T extends MatchingFormatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup passes a description naming the target field, which ButterKnife uses in the error
   * it raises when an id is missing or the view's type does not match.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_index_text, "field 'pageIndex'");
    target.pageIndex = finder.castView(view, R.id.page_index_text, "field 'pageIndex'");
    view = finder.findRequiredView(source, R.id.question_type, "field 'qType'");
    target.qType = finder.castView(view, R.id.question_type, "field 'qType'");
    view = finder.findRequiredView(source, R.id.question_title, "field 'qTitle'");
    target.qTitle = finder.castView(view, R.id.question_title, "field 'qTitle'");
    view = finder.findRequiredView(source, R.id.question_statistic, "field 'qStatistic'");
    target.qStatistic = finder.castView(view, R.id.question_statistic, "field 'qStatistic'");
    view = finder.findRequiredView(source, R.id.question_analysis, "field 'qAnalysis'");
    target.qAnalysis = finder.castView(view, R.id.question_analysis, "field 'qAnalysis'");
    view = finder.findRequiredView(source, R.id.question_answer, "field 'qAnswer'");
    target.qAnswer = finder.castView(view, R.id.question_answer, "field 'qAnswer'");
    // matchStup and answerStup stay uninflated here; the fragment inflates them when it fills the
    // page.
    view = finder.findRequiredView(source, R.id.match_stup, "field 'matchStup'");
    target.matchStup = finder.castView(view, R.id.match_stup, "field 'matchStup'");
    view = finder.findRequiredView(source, R.id.match_answer_stup, "field 'answerStup'");
    target.answerStup = finder.castView(view, R.id.match_answer_stup, "field 'answerStup'");
    // container is bound to question_container, not to the container id that appears inside the
    // inflated match stub.
    view = finder.findRequiredView(source, R.id.question_container, "field 'container'");
    target.container = finder.castView(view, R.id.question_container, "field 'container'");
  }

  /**
   * Clearing all nine references lets the destroyed view hierarchy be collected while the fragment
   * lives on.
   */
  @Override public void unbind(T target) {
    target.pageIndex = null;
    target.qType = null;
    target.qTitle = null;
    target.qStatistic = null;
    target.qAnalysis = null;
    target.qAnswer = null;
    target.matchStup = null;
    target.answerStup = null;
    target.container = null;
  }
}
