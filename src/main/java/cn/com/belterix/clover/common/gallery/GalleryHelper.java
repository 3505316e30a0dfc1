package cn.com.belterix.clover.common.gallery;

import android.view.View;

/**
 * Binds one gallery page view to its parameters.
 */
public interface GalleryHelper {

	void showGalleryItem(View v, GalleryParam param);

	/**
	 * Attaches the view that offers loading the original image.
	 * @param paramView
	 */
	void attachOrginOperView(View paramView);
}
