/*
 * Looks up the class-tab scroller, the tab row, the web view and the loading views in the source,
 * casts the typed ones and stores them on the fragment, then clears all five fields on unbind.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassTimetableFragment$$ViewBinder<T extends cn.com.belterix.classcenter.ClassTimetableFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_class_container_box, "field 'll_class_container_box'");
    target.ll_class_container_box = finder.castView(view, R.id.ll_class_container_box, "field 'll_class_container_box'");
    view = finder.findRequiredView(source, R.id.ll_class_container, "field 'llClassContainer'");
    target.llClassContainer = finder.castView(view, R.id.ll_class_container, "field 'llClassContainer'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    // The loading box is only shown or hidden, so it is kept as a plain View with no cast.
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
  }

  /**
   * Nulling these fields is what lets ClassTimetableFragment's callbacks detect, through their
   * null checks, that the view is gone.
   */
  @Override public void unbind(T target) {
    target.ll_class_container_box = null;
    target.llClassContainer = null;
    target.mWebView = null;
    target.vLoading = null;
    target.ivLoading = null;
  }
}
