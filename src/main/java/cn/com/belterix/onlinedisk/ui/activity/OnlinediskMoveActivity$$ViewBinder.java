/*
 * Binds the move screen's views into the fields of an OnlinediskMoveActivity and clears them
 * again. bind looks up each view by its resource id from the given source, casts it to the field's
 * type and stores it. unbind sets those same eight fields back to null.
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

public class OnlinediskMoveActivity$$ViewBinder<T extends cn.com.belterix.onlinedisk.ui.activity.OnlinediskMoveActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so every id must be present in the layout. The
   * description string names the target field and is passed along with the id on every lookup and
   * cast.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.widget_header_back, "field 'tvCancel'");
    target.tvCancel = (RotateImageView) finder.castView(view, R.id.widget_header_back, "field 'tvCancel'");
    view = (View) finder.findRequiredView(source, R.id.tv_move, "field 'tvMove'");
    target.tvMove = (TextView) finder.castView(view, R.id.tv_move, "field 'tvMove'");
    view = (View) finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = (View) finder.findRequiredView(source, R.id.header_new_folder, "field 'headerNewFolder'");
    target.headerNewFolder = (TextView) finder.castView(view, R.id.header_new_folder, "field 'headerNewFolder'");
    view = (View) finder.findRequiredView(source, R.id.file_list, "field 'listview'");
    target.listview = (IXListView) finder.castView(view, R.id.file_list, "field 'listview'");
    view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // emptyView is stored as a plain View, so no cast step is needed.
    target.emptyView = view;
    view = (View) finder.findRequiredView(source, R.id.hs_file_nav, "field 'hs_file_nav'");
    target.hs_file_nav = (HorizontalScrollView) finder.castView(view, R.id.hs_file_nav, "field 'hs_file_nav'");
    view = (View) finder.findRequiredView(source, R.id.ll_file_nav, "field 'll_file_nav'");
    target.ll_file_nav = (LinearLayout) finder.castView(view, R.id.ll_file_nav, "field 'll_file_nav'");
  }

  /**
   * Nulls exactly the fields that bind set, so the activity holds no view references after
   * unbinding.
   */
  @Override
  public void unbind(T target) {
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
