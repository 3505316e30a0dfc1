/*
 * Finds each required view by id in the source and assigns it to the matching field of a
 * TweetCommentView, casting it where the field has a narrower type than View. unbind sets those
 * same fields back to null.
 */
package cn.com.belterix.tweet;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * The type bound lets this binder fill any TweetCommentView subclass as well.
 */
public class TweetCommentView$$ViewBinder<T extends TweetCommentView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the source; the description string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    // Fields declared as plain View take the found view directly without castView.
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    // castView converts to the field's declared type, and a view of the wrong type raises an error
    // that names the field.
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_tweet_comment_content_listview, "field 'lvContent'");
    target.lvContent = finder.castView(view, R.id.view_tweet_comment_content_listview, "field 'lvContent'");
    // These download widget ids are the same ones the TweetView binder uses, so both views lay out
    // the same attachment download box.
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
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.castView(view, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    // The footer action views (praise, comment, transmit, share, report) are bound one after
    // another in this block.
    view = finder.findRequiredView(source, R.id.view_footer_praise, "field 'praiseText'");
    target.praiseText = finder.castView(view, R.id.view_footer_praise, "field 'praiseText'");
    view = finder.findRequiredView(source, R.id.view_footer_comment, "field 'commentText'");
    target.commentText = finder.castView(view, R.id.view_footer_comment, "field 'commentText'");
    view = finder.findRequiredView(source, R.id.view_footer_transmit, "field 'transmitText'");
    target.transmitText = finder.castView(view, R.id.view_footer_transmit, "field 'transmitText'");
    view = finder.findRequiredView(source, R.id.view_footer_share, "field 'shareText'");
    target.shareText = finder.castView(view, R.id.view_footer_share, "field 'shareText'");
    view = finder.findRequiredView(source, R.id.view_footer_report, "field 'reportText'");
    target.reportText = finder.castView(view, R.id.view_footer_report, "field 'reportText'");
    // input and footer stay plain Views, so only their shared View methods such as visibility are
    // available through these fields.
    view = finder.findRequiredView(source, R.id.view_input, "field 'input'");
    target.input = view;
    view = finder.findRequiredView(source, R.id.view_footer, "field 'footer'");
    target.footer = view;
  }

  /**
   * Must clear every field that bind sets so the target keeps no views once released; adding a
   * field means changing both methods.
   */
  @Override public void unbind(T target) {
    target.vLoading = null;
    target.ivLoading = null;
    target.lvContent = null;
    target.vFileDownload = null;
    target.tvFileDownloadCancel = null;
    target.ivFileDownloadIcon = null;
    target.tvFileDownloadTitle = null;
    target.tvFileDownloadRate = null;
    target.pbFileDownload = null;
    target.ivRecorderBmp = null;
    target.praiseText = null;
    target.commentText = null;
    target.transmitText = null;
    target.shareText = null;
    target.reportText = null;
    target.input = null;
    target.footer = null;
  }
}
