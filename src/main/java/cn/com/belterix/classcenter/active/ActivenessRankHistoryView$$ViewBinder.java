/*
 * Copies three views from the inflated layout into ActivenessRankHistoryView's package-visible
 * fields on bind, and sets those fields back to null on unbind.
 */
package cn.com.belterix.classcenter.active;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ActivenessRankHistoryView$$ViewBinder<T extends cn.com.belterix.classcenter.active.ActivenessRankHistoryView> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the given field description when an id is absent; only
        // enter_activeness_tv is cast, because the other two target fields are plain View.
        View view;
        view = finder.findRequiredView(source, R.id.rank_list_container, "field 'rank_list_container'");
        // onCreate sets a listener on enter_activeness_tv right after setContentView, so this
        // binding has to have run by then.
        target.rank_list_container = view;
        view = finder.findRequiredView(source, R.id.rank_no_data_container, "field 'rank_no_data_container'");
        target.rank_no_data_container = view;
        view = finder.findRequiredView(source, R.id.enter_activeness_tv, "field 'enter_activeness_tv'");
        target.enter_activeness_tv = (TextView) finder.castView(view, R.id.enter_activeness_tv, "field 'enter_activeness_tv'");
    }
    @Override
    public void unbind(T target) {
        target.rank_list_container = null;
        target.rank_no_data_container = null;
        target.enter_activeness_tv = null;
    }
}
