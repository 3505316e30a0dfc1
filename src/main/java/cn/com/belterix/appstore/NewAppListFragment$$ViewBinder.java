/*
 * Connects the fragment's annotated view fields to views found in a layout source, and clears them
 * again. bind looks up each required id through the finder and casts the found view wherever the
 * field type is narrower than View. unbind nulls every field so the fragment no longer holds the
 * views.
 */
package cn.com.belterix.appstore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class NewAppListFragment$$ViewBinder<T extends NewAppListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing one of these ids fails here instead of leaving a
   * null field. The quoted text names the field for that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.myAppLay, "field 'myAppLay'");
    target.myAppLay = view;
    view = finder.findRequiredView(source, R.id.sysAppLay, "field 'sysAppLay'");
    target.sysAppLay = view;
    view = finder.findRequiredView(source, R.id.myAppList, "field 'myAppRv'");
    // A cast is only needed for the RecyclerView and TextView fields; plain View fields take the
    // found view as it is.
    target.myAppRv = finder.castView(view, R.id.myAppList, "field 'myAppRv'");
    view = finder.findRequiredView(source, R.id.sysAppList, "field 'sysAppRv'");
    target.sysAppRv = finder.castView(view, R.id.sysAppList, "field 'sysAppRv'");
    view = finder.findRequiredView(source, R.id.more, "field 'moreAction'");
    target.moreAction = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.header_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'cancelAction'");
    target.cancelAction = finder.castView(view, R.id.tv_back, "field 'cancelAction'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    target.back = view;
    view = finder.findRequiredView(source, R.id.header_operate, "field 'confirmAction'");
    target.confirmAction = finder.castView(view, R.id.header_operate, "field 'confirmAction'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = view;
  }

  /**
   * Must reset exactly the fields that bind assigns, so adding a binding means adding its reset
   * here.
   */
  @Override public void unbind(T target) {
    target.myAppLay = null;
    target.sysAppLay = null;
    target.myAppRv = null;
    target.sysAppRv = null;
    target.moreAction = null;
    target.titleText = null;
    target.cancelAction = null;
    target.back = null;
    target.confirmAction = null;
    target.container = null;
  }
}
