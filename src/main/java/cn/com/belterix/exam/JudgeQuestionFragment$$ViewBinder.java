/*
 * Looks up each required view of a JudgeQuestionFragment layout by resource id in the source and
 * casts it into the matching field of the fragment, so the fragment can use pageIndex, qType,
 * qTitle, qStatistic, qAnalysis, qAnswer and judgeStup directly. unbind clears the same seven
 * fields.
 */
package cn.com.belterix.exam;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class JudgeQuestionFragment$$ViewBinder<T extends JudgeQuestionFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the target field, which ButterKnife puts into the
   * error it raises when the id is absent from the source or the view has the wrong type.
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
    // judgeStup is a ViewStub; it stays a stub here, and the fragment inflates it later.
    view = finder.findRequiredView(source, R.id.judge_stup, "field 'judgeStup'");
    target.judgeStup = finder.castView(view, R.id.judge_stup, "field 'judgeStup'");
  }

  /**
   * Nulling every bound field releases the view references, so the fragment does not keep a
   * destroyed view hierarchy alive.
   */
  @Override public void unbind(T target) {
    target.pageIndex = null;
    target.qType = null;
    target.qTitle = null;
    target.qStatistic = null;
    target.qAnalysis = null;
    target.qAnswer = null;
    target.judgeStup = null;
  }
}
