/*
 * Binds the ten view fields of ShareView to the views with matching ids in the source and clears
 * them again. bind looks each id up with findRequiredView, whose description string names the
 * field it fills. Where the field has a narrower type than View, castView converts the found view
 * to that type. vLoading and vFileDownload are plain View fields, so they take the found view as
 * it is. unbind sets the same ten fields back to null, so after it the target holds none of the
 * bound views.
 */
package cn.com.belterix.tweet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ShareView$$ViewBinder<T extends cn.com.belterix.tweet.ShareView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    // The fields are assigned directly, so ShareView keeps them non-private and in this same
    // package.
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_tweet_comment_content_listview, "field 'lvContent'");
    target.lvContent = finder.castView(view, R.id.view_tweet_comment_content_listview, "field 'lvContent'");
    view = finder.findRequiredView(source, R.id.download_box, "field 'vFileDownload'");
    target.vFileDownload = view;
    view = finder.findRequiredView(source, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    target.ivFileDownloadIcon = finder.castView(view, R.id.widget_attachment_download_icon, "field 'ivFileDownloadIcon'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    target.tvFileDownloadTitle = finder.castView(view, R.id.widget_attachment_download_title, "field 'tvFileDownloadTitle'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    target.tvFileDownloadRate = finder.castView(view, R.id.widget_attachment_download_rate, "field 'tvFileDownloadRate'");
    view = finder.findRequiredView(source, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    target.pbFileDownload = finder.castView(view, R.id.widget_attachment_download_pb, "field 'pbFileDownload'");
    view = finder.findRequiredView(source, R.id.recorder_box, "field 'llRecorderBox'");
    target.llRecorderBox = finder.castView(view, R.id.recorder_box, "field 'llRecorderBox'");
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.castView(view, R.id.recorder_bmp, "field 'ivRecorderBmp'");
  }

  /**
   * Every field that bind fills is cleared here, so a field added to bind must also be nulled
   * here.
   */
  @Override public void unbind(T target) {
    target.vLoading = null;
    target.ivLoading = null;
    target.lvContent = null;
    target.vFileDownload = null;
    target.ivFileDownloadIcon = null;
    target.tvFileDownloadTitle = null;
    target.tvFileDownloadRate = null;
    target.pbFileDownload = null;
    target.llRecorderBox = null;
    target.ivRecorderBmp = null;
  }
}
