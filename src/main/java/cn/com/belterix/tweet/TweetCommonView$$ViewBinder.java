/*
 * Looks up each annotated view of a TweetCommonView by resource id in bind and stores it into the
 * matching field, casting it when the field is narrower than View; unbind nulls the same nine
 * fields. Each lookup passes a field description so that ButterKnife can name the field if the
 * view is absent from the layout. bind can only find views after the activity's content view is
 * set.
 */
package cn.com.belterix.tweet;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class TweetCommonView$$ViewBinder<T extends TweetCommonView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Plain View fields take the found view as is; only typed fields go through castView.
    view = finder.findRequiredView(source, R.id.pull_to_refresh_header_view, "field 'vRefreshHeaderView'");
    target.vRefreshHeaderView = view;
    view = finder.findRequiredView(source, R.id.pull_to_refresh_header_view_icon, "field 'vCloverLoading'");
    target.vCloverLoading = view;
    view = finder.findRequiredView(source, R.id.view_tweets_listview, "field 'lvTweets'");
    // castView converts the view to the field's declared type, RefreshListView here, and uses the
    // description in its error if the cast fails.
    target.lvTweets = finder.castView(view, R.id.view_tweets_listview, "field 'lvTweets'");
    view = finder.findRequiredView(source, R.id.download_box, "field 'vFileDownload'");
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
  }

  /**
   * Releases every bound view reference so the activity stops holding its layout; the fields stay
   * null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.vRefreshHeaderView = null;
    target.vCloverLoading = null;
    target.lvTweets = null;
    target.vFileDownload = null;
    target.tvFileDownloadCancel = null;
    target.ivFileDownloadIcon = null;
    target.tvFileDownloadTitle = null;
    target.tvFileDownloadRate = null;
    target.pbFileDownload = null;
  }
}
