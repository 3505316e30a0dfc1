package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

// Generated code from Butter Knife. Do not modify!
public class Main$$ViewBinder<T extends Main> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widget_footer_tabs, "field 'llMenus'");
    target.llMenus = (LinearLayout) finder.castView(view, R.id.widget_footer_tabs, "field 'llMenus'");
    view = finder.findRequiredView(source, R.id.tweet_new_msg_count, "field 'tvTweetNewCount'");
    target.tvTweetNewCount = (TextView) finder.castView(view, R.id.tweet_new_msg_count, "field 'tvTweetNewCount'");
    view = finder.findRequiredView(source, R.id.widget_download, "field 'vDownload'");
    target.vDownload = view;
    view = finder.findRequiredView(source, R.id.widget_download_value, "field 'tvDownloadValue'");
    target.tvDownloadValue = (TextView) finder.castView(view, R.id.widget_download_value, "field 'tvDownloadValue'");
    view = finder.findRequiredView(source, R.id.widget_download_pb, "field 'pbDownload'");
    target.pbDownload = (ProgressBar) finder.castView(view, R.id.widget_download_pb, "field 'pbDownload'");
    view = finder.findRequiredView(source, R.id.big_ad_pages, "field 'adPages'");
    target.adPages = view;
    view = finder.findRequiredView(source, R.id.ad_page_image, "field 'adImage'");
    target.adImage = (ImageView) finder.castView(view, R.id.ad_page_image, "field 'adImage'");
    view = finder.findRequiredView(source, R.id.ad_page_close, "field 'adClose'");
    target.adClose = view;
    view = finder.findRequiredView(source, R.id.view_header_mask, "field 'viewHeaderMask'");
    target.viewHeaderMask = view;
  }

  /**
   * Nulls every bound view so that the views are not kept alive through the target after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.llMenus = null;
    target.tvTweetNewCount = null;
    target.vDownload = null;
    target.tvDownloadValue = null;
    target.pbDownload = null;
    target.adPages = null;
    target.adImage = null;
    target.adClose = null;
    target.viewHeaderMask = null;
  }
}
