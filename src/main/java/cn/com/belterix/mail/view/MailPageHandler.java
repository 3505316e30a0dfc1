/*
 * Exposes a JavaScript callback for a WebView page: when the page reports an image click, it opens
 * that image in the app gallery. A weak reference means the bridge does not keep the Context
 * alive.
 */
package cn.com.belterix.mail.view;

import android.content.Context;
import android.webkit.JavascriptInterface;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;

import java.lang.ref.WeakReference;

public class MailPageHandler {

	private WeakReference<Context> context;
	
    public MailPageHandler(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    /**
     * The annotation makes this method callable from page script on Android versions that require
     * it.
     */
    @JavascriptInterface
    public void onImageClick(String imageUrl) {
        // Does nothing for a null URL or when the Context has been collected.
        if (imageUrl != null && context.get() != null) {
            GalleryParam param = new GalleryParam();
            param.setThumbUrl(imageUrl);
            // Opens the gallery with a single image, passing 0 as the start position.
            UIhelper.showPicInGallery(context.get(),GalleryType.tweetImages.getType(), 0, param);
        }
    }
}
