/*
 * Binds each view field of OnlineDiskPathActivity from the inflated layout by resource id, and
 * clears those fields again. bind looks up every id with findRequiredView, so a missing view fails
 * right there, then casts it to the field's declared type. The quoted label names the field in any
 * error message. unbind nulls the same eight fields, so the activity must not use them after
 * unbinding.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

import com.widget.RotateImageView;

public class OnlineDiskPathActivity$$ViewBinder<T extends OnlineDiskPathActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widget_header_back, "field 'tvCancel'");
    target.tvCancel = (RotateImageView) finder.castView(view, R.id.widget_header_back, "field 'tvCancel'");
    view = finder.findRequiredView(source, R.id.tv_move, "field 'tvMove'");
    target.tvMove = (TextView) finder.castView(view, R.id.tv_move, "field 'tvMove'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_new_folder, "field 'headerNewFolder'");
    target.headerNewFolder = (TextView) finder.castView(view, R.id.header_new_folder, "field 'headerNewFolder'");
    view = finder.findRequiredView(source, R.id.file_list, "field 'listview'");
    target.listview = (IXListView) finder.castView(view, R.id.file_list, "field 'listview'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.hs_file_nav, "field 'hs_file_nav'");
    target.hs_file_nav = (HorizontalScrollView) finder.castView(view, R.id.hs_file_nav, "field 'hs_file_nav'");
    view = finder.findRequiredView(source, R.id.ll_file_nav, "field 'll_file_nav'");
    target.ll_file_nav = (LinearLayout) finder.castView(view, R.id.ll_file_nav, "field 'll_file_nav'");
  }

  /**
   * Clears exactly the fields that bind sets; any field added to bind must also be nulled here.
   */
  @Override public void unbind(T target) {
    target.tvCancel = null;
    target.tvMove = null;
    target.headerTitle = null;
    target.headerNewFolder = null;
    target.listview = null;
    target.emptyView = null;
    target.hs_file_nav = null;
    target.ll_file_nav = null;
  }
}
