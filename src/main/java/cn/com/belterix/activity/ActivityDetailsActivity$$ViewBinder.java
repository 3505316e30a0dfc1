/*
 * Binds the details screen's two views by looking each id up in the source and casting it to its
 * field's type before assigning it to the target. unbind nulls both fields, so the target stops
 * holding those views.
 */
package cn.com.belterix.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ActivityDetailsActivity$$ViewBinder<T extends cn.com.belterix.activity.ActivityDetailsActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rlv_activity_comments, "field 'rlv_activity_comments'");
        target.rlv_activity_comments = finder.castView(view, R.id.rlv_activity_comments, "field 'rlv_activity_comments'");
        view = finder.findRequiredView(source, R.id.rl_attend_activity, "field 'rl_attend_activity'");
        target.rl_attend_activity = finder.castView(view, R.id.rl_attend_activity, "field 'rl_attend_activity'");
    }
    /**
     * Clears exactly the two fields that bind assigned.
     */
    @Override public void unbind(T target) {
        target.rlv_activity_comments = null;
        target.rl_attend_activity = null;
    }

}
