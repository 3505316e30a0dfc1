/*
 * Connects the activity's annotated view fields to the views in its layout and later detaches
 * them. bind looks up each id through the Finder; a missing id makes findRequiredView fail with
 * the quoted field description. castView then casts the found view to the field's declared type.
 * unbind sets the same ten fields back to null, so the activity no longer holds those views.
 */
package cn.com.belterix.tweet;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * The type parameter lets the binder serve UserCenterRoom or any subclass of it, writing straight
 * into its package-visible fields.
 */
public class UserCenterRoom$$ViewBinder<T extends UserCenterRoom> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The third argument only names the field in the failure message when the list view id is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.download_box, "field 'vFileDownload'");
    // vFileDownload and vLoading (below) are declared as plain View, so the found view is assigned
    // without a castView call.
    target.vFileDownload = view;
    view = finder.findRequiredView(source, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    target.tvFileDownloadCancel = finder.castView(view, R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    target.ivFileDownloadIcon = finder.castView(view, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    target.tvFileDownloadTitle = finder.castView(view, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    target.tvFileDownloadRate = finder.castView(view, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    target.pbFileDownload = finder.castView(view, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    view = finder.findRequiredView(source, R.id.empty_tips, "field 'emptyTips'");
    target.emptyTips = finder.castView(view, R.id.empty_tips, "field 'emptyTips'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
  }

  /**
   * Clears every field that bind set; a field added to bind also has to be nulled here.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.vFileDownload = null;
    target.tvFileDownloadCancel = null;
    target.ivFileDownloadIcon = null;
    target.tvFileDownloadTitle = null;
    target.tvFileDownloadRate = null;
    target.pbFileDownload = null;
    target.emptyTips = null;
    target.vLoading = null;
    target.ivLoading = null;
  }
}
