/*
 * Looks up the four views of the course-picking screen by id and stores them into the activity's
 * fields. Each lookup is required, so a missing id fails binding with the quoted field
 * description. unbind sets the same fields back to null.
 */
package cn.com.belterix.weike;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class WeikeSelectCourseActivity$$ViewBinder<T extends WeikeSelectCourseActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    // The list is cast to IXListView. The other three views are kept as plain Views because the
    // activity only toggles their visibility or click handling.
    target.mListView = finder.<IXListView>castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  @Override
  public void unbind(T target) {
    // The fields are cleared in the same set that bind filled, so the activity keeps no view
    // references after unbinding.
    target.mListView = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
