/*
 * Connects the screen's list and its four filter labels to views from the inflated layout: bind
 * looks up each required view by id and stores the cast view in the matching field of the target,
 * and unbind clears those same five fields.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class ActivityIndexActivity$$ViewBinder<T extends ActivityIndexActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids makes the finder fail instead
   * of leaving a field null; the quoted text names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlv_activity_main, "field 'rlv_activity_main'");
    target.rlv_activity_main = finder.castView(view, R.id.rlv_activity_main, "field 'rlv_activity_main'");
    view = finder.findRequiredView(source, R.id.tv_aboutMe, "field 'tvAboutMe'");
    target.tvAboutMe = finder.castView(view, R.id.tv_aboutMe, "field 'tvAboutMe'");
    view = finder.findRequiredView(source, R.id.tv_aboutRanking, "field 'tvAboutRanking'");
    target.tvAboutRanking = finder.castView(view, R.id.tv_aboutRanking, "field 'tvAboutRanking'");
    view = finder.findRequiredView(source, R.id.tv_aboutTime, "field 'tvAboutTime'");
    target.tvAboutTime = finder.castView(view, R.id.tv_aboutTime, "field 'tvAboutTime'");
    view = finder.findRequiredView(source, R.id.tv_aboutStatus, "field 'tvAboutStatus'");
    target.tvAboutStatus = finder.castView(view, R.id.tv_aboutStatus, "field 'tvAboutStatus'");
  }

  @Override public void unbind(T target) {
    target.rlv_activity_main = null;
    target.tvAboutMe = null;
    target.tvAboutRanking = null;
    target.tvAboutTime = null;
    target.tvAboutStatus = null;
  }
}
