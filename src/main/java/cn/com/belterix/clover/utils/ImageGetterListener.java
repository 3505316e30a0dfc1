/*
 * Declares a single callback, refreshGetter, which receives an int position.
 */
package cn.com.belterix.clover.utils;

public interface ImageGetterListener {
	
	public void refreshGetter(int position);

}
