/*
 * Shows one chat image on a gallery page. A copy already on disk at the parameter's file path is
 * shown straight from the file. Otherwise the thumbnail and then the full image are loaded by URL
 * into the same ImageView. The view's tag caches a CommenGalleryHelper.ViewHolder, so a view bound
 * again skips both its view lookups and its thumbnail load. One ImageLoaderBuilder per helper is
 * shared by every call and resized in place, so its size must be set before each load.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.ImageLoaderBuilder;
import com.utils.ImageProgressListener;
import com.utils.ImageloadingListener;

class ChatGalleryHelp implements GalleryHelper {

	private BitmapManager bitmapLoader;
	private ImageLoaderBuilder builder;

	public ChatGalleryHelp() {
		bitmapLoader = AppContext.getInstance().getBitmapManager();
		builder = new ImageLoaderBuilder().build1();
	}

	@Override
	public void showGalleryItem(View v, final GalleryParam param) {
		// fristShow is true only while the view carries no tag, that is, on its first bind; later
		// binds go straight to the full-size load.
		final boolean fristShow;
		final CommenGalleryHelper.ViewHolder holder;
		if (v.getTag() != null) {
			fristShow = false;
			holder = (CommenGalleryHelper.ViewHolder) v.getTag();
		} else {
			fristShow = true;
			holder = new CommenGalleryHelper.ViewHolder();
			holder.displayImage = (ImageView) v.findViewById(R.id.picture_view);
			holder.progressBar = (RoundProgressBarWidthNumber) v
					.findViewById(R.id.loading);
			v.setTag(holder);
		}
		String filePath = param.getFilePath();
		if (FileUtils.isFileExist(filePath)) {
			bitmapLoader.displayImageFile(filePath, holder.displayImage);
		} else {
			
			if (fristShow) {
				builder.fixWidth(param.getWidth()).fixHeight(param.getHeight());
				bitmapLoader.displayImage(param.getThumbUrl(), holder.displayImage,
						builder);
			}

			if (!TextUtils.isEmpty(param.getUrl())) {
				// The shared builder still holds the thumbnail's size from above, so width and
				// height are reset to 0 before the full-size load.
				builder.fixWidth(0).fixHeight(0);
				builder.build1().imageloadingListener(new ImageloadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, Throwable failReason) {
						holder.progressBar.setVisibility(View.GONE);
					}

				}).imageProgressListener(new ImageProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Percentage of the load: current 3 with total 4 gives round(75.0) = 75.
						holder.progressBar.setProgress(Math.round(100.0f
								* current / total));
					}
				});
				bitmapLoader.displayImage(param.getUrl(), holder.displayImage, builder);
			}
		}

	}

	@Override
	public void attachOrginOperView(View paramView) {
		// nothing to do
	}
}
