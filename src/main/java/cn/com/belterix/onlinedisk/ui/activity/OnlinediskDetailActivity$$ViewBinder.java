/*
 * Connects each view field of an OnlinediskDetailActivity to its widget in the inflated layout,
 * and detaches them again. bind looks up each required view by its resource id, casts it to the
 * field's type and assigns it. unbind sets the same nine fields back to null so the activity no
 * longer holds its views.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayerStandard;

import com.widget.RotateImageView;

/**
 * The type parameter lets this binder also serve subclasses of the activity. The fields it writes
 * must not be private, because they are assigned directly from outside the class.
 */
public class OnlinediskDetailActivity$$ViewBinder<T extends OnlinediskDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source. The quoted field name is used
    // in that failure message and in castView's message when the view is of the wrong type.
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.web_progressBar, "field 'webProgressBar'");
    target.webProgressBar = finder.castView(view, R.id.web_progressBar, "field 'webProgressBar'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.webview_box, "field 'webviewBox'");
    target.webviewBox = finder.castView(view, R.id.webview_box, "field 'webviewBox'");
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.image_box, "field 'imageBox'");
    target.imageBox = finder.castView(view, R.id.image_box, "field 'imageBox'");
    view = finder.findRequiredView(source, R.id.videoView, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.videoView, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.video_box, "field 'videoBox'");
    target.videoBox = finder.castView(view, R.id.video_box, "field 'videoBox'");
  }

  @Override
  public void unbind(T target) {
    // The fields are cleared in the same order that bind set them.
    target.headerBack = null;
    target.headerTitle = null;
    target.webProgressBar = null;
    target.mWebView = null;
    target.webviewBox = null;
    target.imageView = null;
    target.imageBox = null;
    target.videoView = null;
    target.videoBox = null;
  }
}
