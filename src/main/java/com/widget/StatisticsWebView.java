package com.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.SettingManager;

/**
 * Hidden web view that runs the school's statistics footer page: the footer HTML of the user's
 * school is loaded, and reloaded every few minutes while the app is open, so the statistics
 * scripts of the page count the visit and the time spent. setInterrupt(true) stops it.
 */
public class StatisticsWebView extends WebView {

    /**
     * Time between two loads of the footer page.
     */
    private static final long RELOAD_INTERVAL = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean interrupt;

    private final Runnable mReload = new Runnable() {
        @Override
        public void run() {
            if (interrupt)
                return;
            String url = buildFooterUrl();
            if (url != null)
                loadUrl(url);
            mHandler.postDelayed(this, RELOAD_INTERVAL);
        }
    };

    public StatisticsWebView(Context context) {
        super(context);
        init();
    }

    public StatisticsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String userAgent = AppContext.getInstance() != null ? AppContext.getInstance().getUserAgent() : null;
        if (!TextUtils.isEmpty(userAgent))
            settings.setUserAgentString(userAgent);
        // Pages and redirects stay inside this view instead of opening a browser.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return interrupt;
            }
        });
        mHandler.post(mReload);
    }

    /**
     * The footer page of the signed-in user's school, or null without a school.
     */
    private String buildFooterUrl() {
        AppContext app = AppContext.getInstance();
        if (app == null || app.getSettingManager() == null)
            return null;
        String schoolId = app.getSettingManager().getString("key_user_school_id");
        if (TextUtils.isEmpty(schoolId))
            return null;
        return SettingManager.getBaseUrl() + "services/lexin/config/xx-footer-html?schoolId=" + schoolId;
    }

    /**
     * true stops the reloads and the page being loaded; false starts them again.
     */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
        mHandler.removeCallbacks(mReload);
        if (interrupt) {
            stopLoading();
        } else {
            mHandler.post(mReload);
        }
    }
}
