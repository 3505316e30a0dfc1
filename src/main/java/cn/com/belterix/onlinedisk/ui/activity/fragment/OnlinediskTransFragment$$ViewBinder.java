/*
 * Connects the fragment's annotated view fields to views in its inflated layout. bind looks up
 * each id, casts the view to the field's type and stores it on the target. unbind sets the same
 * eight fields back to null. bind must run before the fragment touches any of these fields.
 */
package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class OnlinediskTransFragment$$ViewBinder<T extends OnlinediskTransFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so an id absent from source makes binding fail instead of
   * leaving a field null. The quoted field name is used in that failure message.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'headerOperate'");
    target.headerOperate = finder.castView(view, R.id.header_operate, "field 'headerOperate'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.tv_upload_list, "field 'tvUpload'");
    target.tvUpload = finder.castView(view, R.id.tv_upload_list, "field 'tvUpload'");
    view = finder.findRequiredView(source, R.id.tv_download_list, "field 'tvDownload'");
    target.tvDownload = finder.castView(view, R.id.tv_download_list, "field 'tvDownload'");
    view = finder.findRequiredView(source, R.id.lv_upload, "field 'lvUpload'");
    target.lvUpload = finder.castView(view, R.id.lv_upload, "field 'lvUpload'");
    view = finder.findRequiredView(source, R.id.lv_download, "field 'lvDownload'");
    target.lvDownload = finder.castView(view, R.id.lv_download, "field 'lvDownload'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
    target.empty_view = finder.castView(view, R.id.empty_view, "field 'empty_view'");
  }

  /**
   * Clears every field that bind set, so the target holds no references to the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerOperate = null;
    target.headerTitle = null;
    target.tvUpload = null;
    target.tvDownload = null;
    target.lvUpload = null;
    target.lvDownload = null;
    target.empty_view = null;
  }
}
