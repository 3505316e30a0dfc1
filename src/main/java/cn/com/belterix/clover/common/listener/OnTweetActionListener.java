/*
 * Generic callback that reports a clicked gallery index together with that item's data.
 */
package cn.com.belterix.clover.common.listener;

public interface OnTweetActionListener<T> {
	
	void onGalleryItemClicked(int index, T galleryInfo);
}
