/*
 * Finds each required view by id in the source and assigns it to the matching field of a
 * TweetView, casting it where the field has a narrower type than View. unbind clears the same
 * fields.
 */
package cn.com.belterix.tweet;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * The type bound lets this binder fill any TweetView subclass as well.
 */
public class TweetView$$ViewBinder<T extends TweetView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when an id is missing, using the description to name the field; the
    // download ids match those in the TweetCommentView binder.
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
    // The load failure, HTTP error and refresh views are kept as plain View fields, so the binder
    // needs no casts for them.
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'loadFailView'");
    target.loadFailView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'httpErrView'");
    target.httpErrView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'refreshView'");
    target.refreshView = view;
    // topBar is bound without a cast, while the header title and back text further down are cast
    // to their field types.
    view = finder.findRequiredView(source, R.id.topBar, "field 'topBar'");
    target.topBar = view;
    // The add-layout block binds the add and create class text views together with the tv1 view,
    // stored in addTtitle.
    view = finder.findRequiredView(source, R.id.add_layout, "field 'addLayout'");
    target.addLayout = view;
    view = finder.findRequiredView(source, R.id.add_class, "field 'addTextView'");
    target.addTextView = finder.castView(view, R.id.add_class, "field 'addTextView'");
    view = finder.findRequiredView(source, R.id.create_class, "field 'createTextView'");
    target.createTextView = finder.castView(view, R.id.create_class, "field 'createTextView'");
    // The id tv1 feeds the field spelled addTtitle; a rename must keep the field name and the
    // description string in step.
    view = finder.findRequiredView(source, R.id.tv1, "field 'addTtitle'");
    target.addTtitle = finder.castView(view, R.id.tv1, "field 'addTtitle'");
    view = finder.findRequiredView(source, R.id.tweet_layout, "field 'tweetLayout'");
    target.tweetLayout = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    // rivPlus and back are stored as plain Views, even though tvBack next to them is cast to its
    // field type.
    view = finder.findRequiredView(source, R.id.header_plus, "field 'rivPlus'");
    target.rivPlus = view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    target.back = view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
  }

  /**
   * Clears each field that bind assigned, in the same order, so the target releases every view it
   * was given.
   */
  @Override public void unbind(T target) {
    target.vFileDownload = null;
    target.tvFileDownloadCancel = null;
    target.ivFileDownloadIcon = null;
    target.tvFileDownloadTitle = null;
    target.tvFileDownloadRate = null;
    target.pbFileDownload = null;
    target.loadFailView = null;
    target.httpErrView = null;
    target.refreshView = null;
    target.topBar = null;
    target.addLayout = null;
    target.addTextView = null;
    target.createTextView = null;
    target.addTtitle = null;
    target.tweetLayout = null;
    target.title = null;
    target.rivPlus = null;
    target.back = null;
    target.tvBack = null;
  }
}
