package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ShareWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Shares a web page: doShare opens the share panel (ShareWindow) and sends the page where the
 * user picks: to a WeChat chat, the WeChat moments or favourites (WebPage), to QQ or QZone, or
 * opens it in the browser.
 */
public class FleafShareUtils {

    private static final int THUMB_SIZE = 150;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    private final Context mContext;
    private final IWXAPI wxApi;

    public FleafShareUtils(Context context, IWXAPI wxApi) {
        this.mContext = context;
        this.wxApi = wxApi;
    }

    /**
     * Shows the share panel at the bottom of the screen; pageType is one of ShareWindow's page
     * types and decides which targets are offered.
     */
    public void doShare(Activity activity, View parent, int pageType, final String url, final String title,
                        final String text, final String imagePath) {
        final ShareWindow[] holder = new ShareWindow[1];
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder[0] != null)
                    holder[0].dismiss();
                int id = v.getId();
                if (id == R.id.btn_weixin_friends) {
                    WebPage(wxApi, SendMessageToWX.Req.WXSceneSession, url, title, text, imagePath);
                } else if (id == R.id.btn_weixin_timeline) {
                    WebPage(wxApi, SendMessageToWX.Req.WXSceneTimeline, url, title, text, imagePath);
                } else if (id == R.id.btn_weixin_favorite) {
                    WebPage(wxApi, SendMessageToWX.Req.WXSceneFavorite, url, title, text, imagePath);
                } else if (id == R.id.btn_qq) {
                    sendToApp(QQ_PACKAGE, url, title, text);
                } else if (id == R.id.btn_qqzone) {
                    sendToApp(QZONE_PACKAGE, url, title, text);
                } else if (id == R.id.btn_browser) {
                    openInBrowser(url);
                }
            }
        };
        ShareWindow window = new ShareWindow(activity, pageType, listener);
        holder[0] = window;
        window.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends url as a web page to WeChat: scene 0 a chat, 1 the moments, 2 the favourites. The
     * picture at imagePath, if any, is the page's thumbnail. Returns whether it was handed to
     * WeChat; the user is told when WeChat is missing or refuses.
     */
    public boolean WebPage(IWXAPI api, int scene, String url, String title, String description, String imagePath) {
        if (api == null || !api.isWXAppInstalled()) {
            FoxToast.showWarning(mContext, R.string.wechat_client_is_not_installed_correctly, Toast.LENGTH_SHORT);
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = loadThumb(imagePath);
        if (thumb != null)
            msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = api.sendReq(req);
        if (!sent)
            FoxToast.showWarning(mContext, R.string.share_failed, Toast.LENGTH_SHORT);
        return sent;
    }

    private static Bitmap loadThumb(String imagePath) {
        if (TextUtils.isEmpty(imagePath))
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null)
            return null;
        return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
    }

    private void sendToApp(String packageName, String url, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(title))
            body.append(title).append('\n');
        if (!TextUtils.isEmpty(text) && !text.equals(title))
            body.append(text).append('\n');
        body.append(url);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FoxToast.showWarning(mContext, R.string.app_not_install_tip, Toast.LENGTH_SHORT);
        }
    }

    private void openInBrowser(String url) {
        if (TextUtils.isEmpty(url))
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FoxToast.showWarning(mContext, R.string.app_not_install_tip, Toast.LENGTH_SHORT);
        }
    }
}
