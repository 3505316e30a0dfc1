/*
 * Callback interface with one no-argument method, onPub.
 */
package cn.com.belterix.clover.common.listener;

public interface OnPubNoticeListener {
    
    public void onPub();
}
