package cn.com.belterix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import backend.ServicesModule;
import backend.User;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.JavascriptInterfacePay;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.wxapi.WXPayEntryActivity;
import cn.com.belterix.pay.wepay.WePayUtils;

import com.google.zxing.CaptureActivity;
import com.tools.HttpUtils;
import com.torrevio.view.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/**
 * Web pages: an H5 app's page of the server opens in the app's web screen, and what its
 * JavaScript calls (mCall) reaches the app: a message, the progress bar, a scan, and purchases
 * through Alipay and WeChat, which answer unpaid here, so the page is told the payment did not go
 * through.
 */
public class WebPageTest extends ServicesTestBase {

    @Test
    public void aPageOpensAndItsJavaScriptReachesTheApp() throws Exception {
        final User teacher = user(null, "teacher", "wang", "王老师");
        ServicesModule.userAppIds(teacher.id).add(ServicesModule.APP_SHOP);
        signInAs("wang");

        // The shop is one of the user's apps; it opens as a web page.
        String url = null;
        for (cn.com.belterix.appstore.bean.ClassApp a : AppLoader.getInstance().loadAppFromWeb().getList()) {
            if ("学豆商城".equals(a.getName())) {
                url = a.getUrl();
            }
        }
        assertNotNull(url);
        BaseActivity tab = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UIhelper.goToWebView(tab, url, "学豆商城", false);
        Intent open = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(FleafWebView.class.getName(), open.getComponent().getClassName());
        final FleafWebView page = Robolectric.buildActivity(FleafWebView.class, open).setup().get();
        final ShadowWebView web = Shadows.shadowOf((WebView) page.findViewById(R.id.webview));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(url));
        assertTrue(web.getLastLoadedUrl().contains("device=android"));

        // What the page's script calls.
        HttpUtils http = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String html = http.httpGetForString(url);
        assertTrue(html, html.contains("mCall.aiPay(") && html.contains("mCall.wxPay(") && html.contains("payCallBack"));
        JavascriptInterfacePay mCall = (JavascriptInterfacePay) web.getJavascriptInterface("mCall");
        mCall.message("来自网页的问候");
        waitForToast("来自网页的问候");
        final View bar = page.findViewById(R.id.webProgress);
        mCall.showProgressBar(false);
        waitFor("the progress bar hidden", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getVisibility() == View.GONE;
            }
        });
        mCall.showProgressBar(true);
        waitFor("the progress bar shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getVisibility() == View.VISIBLE;
            }
        });

        // The page's bar code scan: the scanner hands the decoded text back to the page.
        mCall.scanCode();
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(page).getNextStartedActivityForResult();
        ActivityController<CaptureActivity> scanning = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan.intent).putExtra(CaptureActivity.KEY_RESULT, "6901234567892"));
        Shadows.shadowOf(scanning.get()).setCallingActivity(page.getComponentName());
        final CaptureActivity scanner = scanning.setup().get();
        waitFor("the scan done", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        Shadows.shadowOf(page).receiveResult(scan.intent, Shadows.shadowOf(scanner).getResultCode(),
                Shadows.shadowOf(scanner).getResultIntent());
        assertEquals("javascript:window.scanHandle(\"6901234567892\")", web.getLastLoadedUrl());

        // Alipay: unpaid, and the page's payCallBack is told so.
        mCall.aiPay("10", "T100", "小学数学练习册", "学豆商城");
        waitFor("the page told", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String last = web.getLastLoadedUrl();
                return last.startsWith("javascript:payCallBack(") && last.contains("\"payState\":false");
            }
        });

        // WeChat: the order is made; WeChat is not there, so the payment screen answers unpaid.
        mCall.wxPay("10", "T101", "小学数学练习册", "学豆商城");
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] found =
                new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor("the WeChat payment screen", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                org.robolectric.shadows.ShadowActivity.IntentForResult next;
                while (found[0] == null
                        && (next = Shadows.shadowOf(page).getNextStartedActivityForResult()) != null) {
                    if (next.requestCode == WePayUtils.REQUEST_WE_PAY) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult pay = found[0];
        assertEquals(WXPayEntryActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(WePayUtils.REQUEST_WE_PAY, pay.requestCode);
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, pay.intent).setup().get();
        assertTrue(wx.isFinishing());
        org.robolectric.shadows.ShadowActivity shadowWx = Shadows.shadowOf(wx);
        assertEquals(Activity.RESULT_OK, shadowWx.getResultCode());
        ((WebView) page.findViewById(R.id.webview)).loadUrl("about:blank");
        Shadows.shadowOf(page).receiveResult(pay.intent, shadowWx.getResultCode(), shadowWx.getResultIntent());
        waitFor("the page told again", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String last = web.getLastLoadedUrl();
                return last != null && last.startsWith("javascript:payCallBack(") && last.contains("\"payState\":false");
            }
        });
        final String tradeNo = WePayUtils.tradeNo;
        waitFor("the server told", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "FAIL".equals(ServicesModule.wxTrade(tradeNo).get("result"));
            }
        });
    }
}
