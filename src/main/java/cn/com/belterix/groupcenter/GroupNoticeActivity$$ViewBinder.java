/*
 * Binds the views of the group notice screen's layout into the activity's package-visible fields,
 * and clears them again. bind looks up each id in the source through the finder and casts the
 * views whose field type is narrower than View. unbind nulls the same ten fields, so binding and
 * unbinding always cover an identical set.
 */
package cn.com.belterix.groupcenter;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Generic over T, so subclasses of the activity can reuse this binder. The fields it writes must
 * stay non-private, because it assigns them directly.
 */
public class GroupNoticeActivity$$ViewBinder<T extends cn.com.belterix.groupcenter.GroupNoticeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids stops binding with an
   * exception. The description string passed with each id names the affected field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.listview, "field 'listView'");
    // castView converts the found view to the field's declared type, here RefreshListView. Fields
    // declared as plain View skip this cast.
    target.listView = finder.castView(view, cn.com.belterix.clover.R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.download_box, "field 'vFileDownload'");
    target.vFileDownload = view;
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    target.tvFileDownloadCancel = finder.castView(view, cn.com.belterix.clover.R.id.widget_attachment_download_cancel, "field 'tvFileDownloadCancel'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    target.ivFileDownloadIcon = finder.castView(view, cn.com.belterix.clover.R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    target.tvFileDownloadTitle = finder.castView(view, cn.com.belterix.clover.R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    target.tvFileDownloadRate = finder.castView(view, cn.com.belterix.clover.R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    target.pbFileDownload = finder.castView(view, cn.com.belterix.clover.R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the target no longer holds these views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
    target.vFileDownload = null;
    target.tvFileDownloadCancel = null;
    target.ivFileDownloadIcon = null;
    target.tvFileDownloadTitle = null;
    target.tvFileDownloadRate = null;
    target.pbFileDownload = null;
  }
}
