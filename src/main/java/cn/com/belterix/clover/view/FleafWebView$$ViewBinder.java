/*
 * Copies three views from the inflated source into a FleafWebView's package-private fields through
 * ButterKnife's Finder, and clears them on unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class FleafWebView$$ViewBinder<T extends cn.com.belterix.clover.view.FleafWebView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the source, so all three ids must exist;
    // the quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.webProgress, "field 'webProgress'");
    target.webProgress = finder.castView(view, R.id.webProgress, "field 'webProgress'");
    view = finder.findRequiredView(source, R.id.http_err_view, "field 'errorView'");
    // errorView is kept as a plain View, so no castView step is needed.
    target.errorView = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields means the target no longer holds view references after unbind.
    target.mWebView = null;
    target.webProgress = null;
    target.errorView = null;
  }
}
