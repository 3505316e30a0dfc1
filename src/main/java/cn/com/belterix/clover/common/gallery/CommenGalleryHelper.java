/*
 * Binds a gallery page for images that may have an original. A sized thumbnail loads first, then
 * either the original or the regular URL, with a ring progress bar driven by loader callbacks. A
 * view registered through attachOrginOperView is hidden when the original is cached or finishes
 * loading, and shown otherwise. showGalleryItem dereferences that reference, so
 * attachOrginOperView must be called before the first bind.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.utils.BitmapManager;
import com.utils.ImageLoaderBuilder;
import com.utils.ImageProgressListener;
import com.utils.ImageloadingListener;

import java.lang.ref.WeakReference;

public class CommenGalleryHelper implements GalleryHelper {
	
	private BitmapManager bitmapLoader;
	private ImageLoaderBuilder builder;
	/**
	 * Weak, so the helper does not keep the attached view alive; get() can return null once the
	 * view is collected, hence the null checks.
	 */
	private WeakReference<View> orginOper;
	
	public CommenGalleryHelper() {
		bitmapLoader = AppContext.getInstance().getBitmapManager();
	}
	
	@Override
	public void showGalleryItem(View v, final GalleryParam param) {
		final ViewHolder holder;
		if (v.getTag() != null) {
			holder = (ViewHolder) v.getTag();
		} else {
			holder = new ViewHolder();
			holder.displayImage = (ImageView) v.findViewById(R.id.picture_view);
			holder.progressBar = (RoundProgressBarWidthNumber) v.findViewById(R.id.loading);
			v.setTag(holder);
		}
 
		if (!TextUtils.isEmpty(param.getThumbUrl())) {
			ImageLoaderBuilder builder = getDisplayImageOptions(param);
			builder.fixWidth(param.getWidth());
			builder.fixHeight(param.getHeight());
			bitmapLoader.displayImage(param.getThumbUrl(), holder.displayImage, builder);
		}
		String uri = null;
		// Whether the original is already in the loader's store sets the toggle view's visibility.
		// It also decides, below, whether the original loads even when isShowOrign() is false.
		boolean isExitsts = bitmapLoader.imageExists(param.getOrgiUrl());
		if (isExitsts) {
			if (orginOper.get() != null) {
				orginOper.get().setVisibility(View.GONE);
			}
		} else {
			if (param.getOrgiUrl() != null && orginOper.get() != null) {
				orginOper.get().setVisibility(View.VISIBLE);
			}
		}
		// Example: original "o" not cached, isShowOrign() false and URL "u" set gives uri "u";
		// once "o" is cached it wins. With both empty, uri stays null and only the thumbnail
		// loads.
		if (!TextUtils.isEmpty(param.getOrgiUrl()) && (param.isShowOrign() || isExitsts)) {
			uri = param.getOrgiUrl();
		} else if (!TextUtils.isEmpty(param.getUrl())) {
			uri = param.getUrl();
		}
		if (uri != null) {
			if (!TextUtils.isEmpty(param.getThumbUrl())) {
				// This field is the same builder the thumbnail load just sized, so its size is
				// reset to 0 before the larger load.
				if (builder != null) {
					builder.fixWidth(0);
					builder.fixHeight(0);
				}
			}
			builder = getDisplayImageOptions(param);
			builder.imageloadingListener(new ImageloadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					holder.progressBar.setVisibility(View.GONE);
					// Only a finished original hides the toggle; a finished regular image leaves
					// it as set above.
					if (imageUri.equals(param.getOrgiUrl()) && orginOper.get() != null) {
						orginOper.get().setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						Throwable failReason) {
					holder.progressBar.setVisibility(View.GONE);
					// The not-found drawable replaces the image only when there is no thumbnail
					// (null, not merely empty) to keep on screen.
					if(param.getThumbUrl() == null) {
						holder.displayImage.setImageResource(R.drawable.pic_image_not_found_normal);
					}
				}

			}).imageProgressListener(new ImageProgressListener() {

				@Override
				public void onProgressUpdate(String imageUri, View view,
						int current, int total) {
					holder.progressBar.setProgress(Math.round(100.0f * current
							/ total));
				}
			});
			bitmapLoader.displayImage(uri, holder.displayImage, builder);
		}
	}

	/**
	 * Creates the builder on first use and returns that same instance afterwards. Its cacheable
	 * (build1) or non-cacheable (build2) choice and its placeholder are therefore fixed by the
	 * first param seen, and listeners or sizes set by later calls overwrite earlier ones.
	 */
	private ImageLoaderBuilder getDisplayImageOptions(GalleryParam param) {
		if (builder == null) {
			if (!param.isCacheAble()) {
				builder = new ImageLoaderBuilder();
				builder.build2(param.placeholder);
			} else {
				builder = new ImageLoaderBuilder();
				builder.build1(param.placeholder);
			}
		}
		return builder;
	}

	@Override
	public void attachOrginOperView(View paramView) {
		orginOper = new WeakReference<View>(paramView);
	}

	static class ViewHolder {
		ImageView displayImage;
		RoundProgressBarWidthNumber progressBar;
	}

}
