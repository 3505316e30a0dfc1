/*
 * Generated ButterKnife binder that connects the four filter grids of ActivitySiftActivity to its
 * layout. bind looks up each view by resource id, casts it and stores it on the activity, and
 * unbind clears those same fields again.
 */
package cn.com.belterix.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.elrazo.multiselectalbum.NoScrollGridView;

public class ActivitySiftActivity$$ViewBinder<T extends ActivitySiftActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when the id is absent from the
   * inflated layout, so every grid id must exist in the layout that is bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv_about_me, "field 'gvAboutMe'");
    target.gvAboutMe = finder.castView(view, R.id.gv_about_me, "field 'gvAboutMe'");
    view = finder.findRequiredView(source, R.id.gv_about_ranking, "field 'gvAboutRanking'");
    target.gvAboutRanking = finder.castView(view, R.id.gv_about_ranking, "field 'gvAboutRanking'");
    view = finder.findRequiredView(source, R.id.gv_about_time, "field 'gvAboutTime'");
    target.gvAboutTime = finder.castView(view, R.id.gv_about_time, "field 'gvAboutTime'");
    view = finder.findRequiredView(source, R.id.gv_about_status, "field 'gvAboutStatus'");
    target.gvAboutStatus = finder.castView(view, R.id.gv_about_status, "field 'gvAboutStatus'");
  }

  /**
   * Nulling the fields releases the view references held by the target, and any later use of a
   * grid in the activity would then hit a null.
   */
  @Override public void unbind(T target) {
    target.gvAboutMe = null;
    target.gvAboutRanking = null;
    target.gvAboutTime = null;
    target.gvAboutStatus = null;
  }
}
