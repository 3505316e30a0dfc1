/*
 * Copies views found in a layout source into ExamView's list, four filter-label and empty-state
 * fields, and clears them again. bind looks up each id as a required view and casts it to the
 * field's type; unbind nulls the same six fields so the target holds no views after teardown.
 */
package cn.com.belterix.exam;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class ExamView$$ViewBinder<T extends ExamView> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so a missing id fails here instead of leaving a null field; the
     * description string names the field in that failure.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
        target.mListView = finder.<IXListView>castView(view, R.id.listView, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.tvGradeSort, "field 'tvGradeSort'");
        target.tvGradeSort = finder.<TextView>castView(view, R.id.tvGradeSort, "field 'tvGradeSort'");
        view = finder.findRequiredView(source, R.id.tvSubjectSort, "field 'tvSubjectSort'");
        target.tvSubjectSort = finder.<TextView>castView(view, R.id.tvSubjectSort, "field 'tvSubjectSort'");
        view = finder.findRequiredView(source, R.id.tvTeacherSort, "field 'tvTeacherSort'");
        target.tvTeacherSort = finder.<TextView>castView(view, R.id.tvTeacherSort, "field 'tvTeacherSort'");
        view = finder.findRequiredView(source, R.id.tvNewSort, "field 'tvNewSort'");
        target.tvNewSort = finder.<TextView>castView(view, R.id.tvNewSort, "field 'tvNewSort'");
        // The empty-state view is stored without a cast because its field is a plain View.
        view = finder.findRequiredView(source, R.id.view_load_fail, "field 'noDataView'");
        target.noDataView = view;
    }

    @Override public void unbind(T target) {
        target.mListView = null;
        target.tvGradeSort = null;
        target.tvSubjectSort = null;
        target.tvTeacherSort = null;
        target.tvNewSort = null;
        target.noDataView = null;
    }
}
