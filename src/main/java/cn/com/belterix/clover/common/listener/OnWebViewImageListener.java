/*
 * Callback that receives a single image URL string on a click.
 */
package cn.com.belterix.clover.common.listener;

public interface OnWebViewImageListener {
    void onImageClick(String url);
}
