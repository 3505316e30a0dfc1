/*
 * Bridges a web page's JavaScript to the screen that hosts it. Each @JavascriptInterface method
 * can be called from the page, and the constructor's context is cast to FleafWebView, so it must
 * be that screen. WebView calls these methods on a background thread, so methods that touch views
 * or show toasts post a Runnable to the main-looper Handler, while the getters return values
 * straight away. The page url given at construction is the base for relative image paths. The code
 * field lets native code hand the page a value to read back.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.pay.aipay.AiPayUtils;
import cn.com.belterix.pay.wepay.WePayUtils;
import cn.com.belterix.util.StringUtils;

import com.google.zxing.CaptureActivity;

import java.lang.ref.WeakReference;

public class JavascriptInterfacePay {


    public static final String ACTION_PAY_SUCCESS = "action_pay_success";
    /**
     * Held weakly so the bridge does not keep the screen alive after it has finished; get() then
     * returns null.
     */
    private WeakReference<Context> mContext;
    /**
     * Bound to the main looper, this is the only route from the JavaScript thread to UI work.
     */
    private Handler mHandler;
    /**
     * Address of the loaded page, used by onImageClick as the base for image paths that are not
     * absolute.
     */
    private String url;

    public JavascriptInterfacePay(Context context, String url) {
        this.mContext = new WeakReference<>(context);
        mHandler = new Handler(Looper.getMainLooper());
        this.url = url;
    }

    /**
     * Shows the message as an ordinary toast whatever the flag's value, then broadcasts
     * ACTION_PAY_SUCCESS; setPackage limits delivery to receivers inside this app.
     */
    @JavascriptInterface
    public void success(final boolean success, final String message) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mContext != null) {
                    FleafWebView mWebView = (FleafWebView) mContext.get();
                    FoxToast.showToast(AppContext.getInstance(), message, Toast.LENGTH_SHORT);
                    Intent intent = new Intent();
                    intent.setPackage(mContext.get().getPackageName());
                    intent.setAction(ACTION_PAY_SUCCESS);
                    mWebView.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Reports the page's error text through FoxToast.showException on the main thread.
     */
    @JavascriptInterface
    public void error(final String message) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FoxToast.showException(AppContext.getInstance(), message, Toast.LENGTH_SHORT);
            }
        });

    }

    // message方法用来显示Toast
    @JavascriptInterface
    public void message(final String message) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FoxToast.showToast(AppContext.getInstance(), message, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Shows or hides the host's share button from the main thread.
     */
    @JavascriptInterface
    public void showShareButton(final boolean isShow) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    FleafWebView mWebView = (FleafWebView) mContext.get();
                    mWebView.showShareButton(isShow);
                }
            }
        });

    }

    /**
     * Asks the host screen to go back, on the main thread.
     */
    @JavascriptInterface
    public void back() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    FleafWebView mWebView = (FleafWebView) mContext.get();
                    mWebView.goBack();
                }
            }
        });
    }

    /**
     * JavaScript calls that pass three arguments reach this overload. A true success gives a
     * normal toast and false gives a warning toast, and isClose then sends the host back.
     */
    @JavascriptInterface
    public void success(final boolean success, final String message, final boolean isClose) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    FoxToast.showToast(AppContext.getInstance(), message, Toast.LENGTH_SHORT);
                } else {
                    FoxToast.showWarning(AppContext.getInstance(), message, Toast.LENGTH_SHORT);
                }
                if (isClose && mContext != null) {
                    FleafWebView mWebView = (FleafWebView) mContext.get();
                    mWebView.goBack();
                }
            }
        });
    }

    /**
     * 点击大图查看
     *
     * @param imgUrl
     */
    @JavascriptInterface
    public void onImageClick(String imgUrl) {
        // Does nothing when no url is given or the screen is gone.
        if (imgUrl != null && mContext.get() != null) {
            if (!imgUrl.toLowerCase().startsWith("http://") && !imgUrl.toLowerCase().startsWith("https://")) {
                String pre = url.substring(0, url.lastIndexOf("/") + 1);
                imgUrl = pre + imgUrl;
            }
            GalleryParam galleryParam = new GalleryParam();

            galleryParam.setThumbUrl(imgUrl);
            UIhelper.showPicInGallery(mContext.get(), GalleryType.tweetImages.getType(),
                    0, galleryParam);
        }

    }

    /**
     * The getters run on the JavaScript thread and return values without posting, since they touch
     * no views.
     */
    @JavascriptInterface
    public String getBaseUrl() {
        return Constants.leXueHost;
    }

    /**
     * Hands the page the platform token held by the app's setting manager.
     */
    @JavascriptInterface
    public String getPlatformToken() {
        return AppContext.getInstance().getSettingManager().getPlatFormToken();
    }

    @JavascriptInterface
    public String getJWTToken() {
        return Constants.leXueToken;
    }

    /**
     * Replaces the text of the host's right-hand operation TextView.
     */
    @JavascriptInterface
    public void setRightButtonText(final String text) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    FleafWebView mWebView = (FleafWebView) mContext.get();
                    mWebView.getOperTv().setText(text);
                }
            }
        });
    }

    /**
     * Runs on the JavaScript thread without posting. It stores a listener that, when the right
     * button fires, runs the given JavaScript string through doJavascript; a blank string removes
     * the listener.
     */
    @JavascriptInterface
    public void setRightButtonListener(final String function) {
        if (mContext != null) {
            FleafWebView mWebView = (FleafWebView) mContext.get();
            if (StringUtils.isBlank(function)) {
                mWebView.setRightJsCallbackListenner(null);
            } else {
                mWebView.setRightJsCallbackListenner(new FleafWebView.JsCallbackListenner() {

                    @Override
                    public void onJsCallback(FleafWebView webView) {
                        webView.doJavascript(function);
                    }
                });
            }

        }
    }

    /**
     * Same as the right button, for the left button's listener.
     */
    @JavascriptInterface
    public void setLeftButtonListener(final String function) {
        if (mContext != null) {
            FleafWebView mWebView = (FleafWebView) mContext.get();
            if (StringUtils.isBlank(function)) {
                mWebView.setLeftJsCallbackListenner(null);
            } else {
                mWebView.setLeftJsCallbackListenner(new FleafWebView.JsCallbackListenner() {

                    @Override
                    public void onJsCallback(FleafWebView webView) {
                        webView.doJavascript(function);
                    }
                });
            }

        }
    }

    /**
     * Changes zoom support on the inner WebView's settings, which must happen on the main thread.
     */
    @JavascriptInterface
    public void setSupportZoom(final boolean isSupport) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    FleafWebView mWebView = (FleafWebView) mContext.get();
                    mWebView.getmWebView().getSettings().setSupportZoom(isSupport);
                }
            }
        });

    }

    /**
     * Opens CaptureActivity in scan mode with page type 1, and the result comes back to the host
     * under request code 100.
     */
    @JavascriptInterface
    public void startCaptureActivity() {
        if (mContext != null) {
            FleafWebView mWebView = (FleafWebView) mContext.get();
            Intent intent = new Intent();
            intent.setClass(mWebView, CaptureActivity.class);
            intent.putExtra("key_page_type", 1);
            intent.putExtra("key_model_scan", true);
            mWebView.startActivityForResult(intent, 100);
        }
    }

    /**
     * Same as startCaptureActivity but with page type 3. Both use request code 100, so the host
     * has to tell them apart by something other than the request code.
     */
    @JavascriptInterface
    public void scanCode() {
        if (mContext != null) {
            FleafWebView mWebView = (FleafWebView) mContext.get();
            Intent intent = new Intent();
            intent.setClass(mWebView, CaptureActivity.class);
            intent.putExtra("key_page_type", 3);
            intent.putExtra("key_model_scan", true);
            mWebView.startActivityForResult(intent, 100);

        }
    }

    /**
     * Set by native code through setCode, which has no annotation and so cannot be called from the
     * page. The page reads it with getCode and gets null until it is set.
     */
    private String code;

    @JavascriptInterface
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Shows or hides the host's progress bar on the main thread.
     */
    @JavascriptInterface
    public void showProgressBar(final boolean isShow) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    FleafWebView mWebView = (FleafWebView) mContext.get();
                    mWebView.showProgressBar(isShow);
                }
            }
        });

    }

    /**
     * Each string becomes the url of one GalleryParam, and the gallery opens on the first image.
     * The array is built before the context check, so it is thrown away if the screen is gone.
     */
    @JavascriptInterface
    public void onImageShow(String[] galleryParamArray) {
        GalleryParam[] galleryParams = new GalleryParam[galleryParamArray.length];
        int i = 0;
        for (String gParam : galleryParamArray) {
            GalleryParam param = new GalleryParam();
            param.setUrl(gParam);
            galleryParams[i++] = param;
        }
        Context context = mContext.get();
        if (context != null) {
            UIhelper.showPicInGallery(context, GalleryType.tweetImages.getType(),
                    0, galleryParams);
        }


    }

    /**
     * 微信支付
     *
     * @param amount
     * @param tradeNo
     * @param subject
     * @param body
     */
    @JavascriptInterface
    public void wxPay(final String amount, final String tradeNo, final String subject, final String body) {
        // Hands WePayUtils the current time in milliseconds, as text, in the trade-number
        // position; tradeNo itself is not passed. The context must be an Activity for the cast.
        WePayUtils.pay((Activity) mContext.get(), amount, System.currentTimeMillis() + "", subject, body);
    }

    /**
     * 支付宝支付
     *
     * @param amount
     * @param tradeNo
     * @param subject
     * @param body
     */
    @JavascriptInterface
    public void aiPay(final String amount, final String tradeNo, final String subject, final String body) {
        // Passes all four page values straight to AiPayUtils, again needing the context to be an
        // Activity.
        AiPayUtils.pay((Activity) mContext.get(), amount, tradeNo, subject, body);
    }


}
