/*
 * Callback interface that is passed a single visible or hidden flag.
 */
package cn.com.belterix.clover.utils;

public interface DisplayHeaderViewListener {

    public void display(boolean isVisible);
}
