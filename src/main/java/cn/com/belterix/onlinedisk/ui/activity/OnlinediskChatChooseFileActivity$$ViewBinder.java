/*
 * Binds ten view fields of the file-picker activity to views in its layout, looked up by ID, and
 * clears the same fields on unbind. bind looks up each ID through the supplied Finder on the
 * source, casts the view to the field's declared type and assigns it. unbind then sets those
 * fields back to null so the target no longer holds the views.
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

/**
 * T is bounded by the activity, so bind and unbind can write its package-visible fields directly.
 */
public class OnlinediskChatChooseFileActivity$$ViewBinder<T extends OnlinediskChatChooseFileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the ID is absent, and the quoted text names the field in that
   * error. castView converts to the field's type, so a layout view of the wrong class fails here
   * at bind time.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.my_file, "field 'myFile'");
    target.myFile = finder.castView(view, R.id.my_file, "field 'myFile'");
    view = finder.findRequiredView(source, R.id.tv_receive_list, "field 'tvReceiveList'");
    target.tvReceiveList = finder.castView(view, R.id.tv_receive_list, "field 'tvReceiveList'");
    view = finder.findRequiredView(source, R.id.tv_share_list, "field 'tvShareList'");
    target.tvShareList = finder.castView(view, R.id.tv_share_list, "field 'tvShareList'");
    view = finder.findRequiredView(source, R.id.file_list, "field 'listview'");
    target.listview = finder.castView(view, R.id.file_list, "field 'listview'");
    // emptyView is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.hs_file_nav, "field 'hs_file_nav'");
    target.hs_file_nav = finder.castView(view, R.id.hs_file_nav, "field 'hs_file_nav'");
    view = finder.findRequiredView(source, R.id.ll_file_nav, "field 'll_file_nav'");
    target.ll_file_nav = finder.castView(view, R.id.ll_file_nav, "field 'll_file_nav'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'headerOperate'");
    target.headerOperate = finder.castView(view, R.id.header_operate, "field 'headerOperate'");
  }

  /**
   * Clears exactly the fields set in bind. A field added to bind must also be nulled here to keep
   * the two in step.
   */
  @Override
  public void unbind(T target) {
    target.headerBack = null;
    target.headerTitle = null;
    target.myFile = null;
    target.tvReceiveList = null;
    target.tvShareList = null;
    target.listview = null;
    target.emptyView = null;
    target.hs_file_nav = null;
    target.ll_file_nav = null;
    target.headerOperate = null;
  }
}
