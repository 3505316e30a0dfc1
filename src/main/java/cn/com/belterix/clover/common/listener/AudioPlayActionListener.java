/*
 * Callback carrying a list position, a duration string and a URL for a play action.
 */
package cn.com.belterix.clover.common.listener;

public interface AudioPlayActionListener {
    void onPlayActionListenner(final int position, final String duration, final String url);
}
