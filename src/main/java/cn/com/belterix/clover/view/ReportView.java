/*
 * Opens a server-side report page for one tweet inside a WebView. onCreate builds the request URL
 * from three intent extras, the signed-in user's id, the window width in dp and an uppercase MD5
 * token, then loads it. While this happens a spinner overlay is shown. MyWebViewClient shows the
 * overlay again when any page starts and hides it when the page finishes. The back key pauses the
 * WebView before finishing. onResume and onPause report the start and end of the page to
 * StatService, both under the report title string.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.LogUtils;
import com.tencent.stat.StatService;
import com.tools.DisplayMetricsUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.MD5;
import com.tools.PhoneUtils;
import cn.com.belterix.util.DateUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

/**
 * JavaScript is switched on in onCreate, so the lint warning for that setting is suppressed for
 * the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ReportView extends FoxIocActivity{
    @ViewInject(id=R.id.webview)
    private WebView webView;

    @ViewInject(id=R.id.loading_box)
    private View vLoadingBox;

    @ViewInject(id = R.id.loading)
    private View vLoading;

    /**
     * The rotating animation is started on vLoading in onCreate. The overlay that holds it is
     * hidden only by onPageFinished.
     */
    @ViewInject(id = R.anim.circle)
    private Animation animCircle;

    /**
     * Supplies the host prefix that the report URL is built on.
     */
    @Inject
    private HttpUtils httpUtils;


    private HeaderView headerView;
    private AppContext appContext;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_webview);
        // The application object is needed here for getHost(), whose id becomes the uid parameter
        // and part of the token.
        appContext  = (AppContext) getApplication();

        headerView  = new HeaderView(this, ViewType.SETTINGS_SON);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.report);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);//启用支持缩放
        webView.setWebViewClient(new MyWebViewClient());

        // The overlay is made visible before loadUrl, so the spinner covers the WebView until the
        // first onPageFinished.
        vLoadingBox.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.VISIBLE);
        vLoading.startAnimation(animCircle);

        // All three extras are read with getString. A missing key gives null, and string
        // concatenation then writes the text "null" into both the token and the URL.
        Bundle bundle = getIntent().getExtras();
        String targetTweetId = bundle.getString("key_tweet_id");
        String targetUid = bundle.getString("key_target_uid");
        String uid = appContext.getHost().getId();
        String type = bundle.getString("key_tweet_type");
        // Converts the window width from pixels to dp with px2dip and sends the result as the
        // width query parameter.
        String width = String.valueOf(DisplayMetricsUtils.px2dip(ReportView.this,
                PhoneUtils.getWindowWidth(ReportView.this)));
        // The token hashes uid, targetUid, targetTweetId, type, today's date as yyyy-MM-dd and a
        // fixed suffix, in that order, then uppercases the hex. The date is part of the input, so
        // the same report gets a new token each day. Any check on the other side must join the
        // same fields in the same order.
        String token = MD5.encode(uid + targetUid + targetTweetId
                + type + DateUtils.formatDate(new Date(), "yyyy-MM-dd") + "TOKEN_SALT_PLACEHOLDER").toUpperCase();
        // Produces host + "report/<tweetId>?targetUid=…&uid=…&type=…&token=…&width=…&mobile=1".
        // The values are concatenated exactly as they are.
        String url = httpUtils.getHost() + "report/" + targetTweetId + "?targetUid="
                + targetUid + "&uid=" + uid + "&type=" + type + "&token=" + token + "&width=" + width + "&mobile=1";
        LogUtils.d(url);
        webView.loadUrl(url);
    }

    /**
     * Setting a WebViewClient keeps link navigation inside this WebView. It also drives the
     * loading overlay for every page that loads.
     */
    private class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default result (false) lets the WebView load the new URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            vLoadingBox.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            vLoadingBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On back, WebView.onPause is invoked by name through reflection. Every reflective failure is
     * only printed, so finish() always runs. The event is still passed to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Closes the page timing opened in onResume. It uses the same title string, so the begin
        // and end calls pair up.
        StatService.trackEndPage(this,getString(R.string.report));
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.trackBeginPage(this,getString(R.string.report));
        super.onResume();
    }

    @Override
    public String getBeanLocation() {
        // Names the bean file that the IoC base class uses for the @Inject fields.
        return "beans.xml";
    }

    @Override
    public Class<?> getViewClass() {
        return getClass();
    }
}
