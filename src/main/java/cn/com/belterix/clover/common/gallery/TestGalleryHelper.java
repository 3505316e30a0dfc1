/*
 * Shows a test image given either as an inline PNG data URI or as a URL. A thumbnail with the
 * data-URI prefix is decoded in-process and passed through TestProcessor. Any other thumbnail URL
 * is loaded by the bitmap manager at the param's size, with the ring progress bar following the
 * loader callbacks and the same processor applied after loading. No view holder is kept, so both
 * views are looked up on every bind.
 */
package cn.com.belterix.clover.common.gallery;

import Decoder.BASE64Decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.utils.ImageLoaderBuilder;
import com.utils.ImageProcessor;
import com.utils.ImageProgressListener;
import com.utils.ImageloadingListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class TestGalleryHelper implements GalleryHelper {

	public TestGalleryHelper() {}

	@Override
	public void showGalleryItem(View v, final GalleryParam param) {
		final ImageView displayImage = (ImageView) v.findViewById(R.id.picture_view);
		final RoundProgressBarWidthNumber progressBar = (RoundProgressBarWidthNumber) v
				.findViewById(R.id.loading);
		// The prefix is searched for anywhere in the string, but getBitmapFromStream strips that
		// many characters from the start, so the prefix is expected to lead the string.
		if (param.getThumbUrl().contains("data:image/png;base64,")) {
			Bitmap bm = getBitmapFromStream(param.getThumbUrl());
			// A null bitmap, from a swallowed read error or undecodable bytes, leaves the view
			// unchanged.
			if (bm != null) {
				displayImage.setImageBitmap(new TestProcessor().process(bm));
			}
		} else {
			ImageLoaderBuilder builder = new ImageLoaderBuilder();
			builder.build1(R.drawable.half_rect_bg).fixWidth(param.getWidth()).fixHeight(param.getHeight())
			.imageloadingListener(new ImageloadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						Throwable failReason) {
					progressBar.setVisibility(View.GONE);
				}
			})
			.imageProgressListener(new ImageProgressListener() {
				
				@Override
				public void onProgressUpdate(String imageUri, View view, int current,
						int total) {
					progressBar.setProgress(Math.round(100.0f * current / total));
				}
			})
			.postProcessor(new TestProcessor());
			AppContext.getInstance().getBitmapManager().displayImage(param.getThumbUrl(), displayImage, builder);
		}
	}

	/**
	 * Copies the bitmap into RGB_565, which stores no alpha. Pixels whose ARGB value is 0 (fully
	 * transparent) become opaque white first so they do not come out black; every other pixel
	 * keeps its color and loses its alpha.
	 */
	private static class TestProcessor implements ImageProcessor {
		@Override
		public Bitmap process(Bitmap bitmap) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] colors = new int[w * h];
			int pixel;
			int count = 0;
			for (int i = 0; i < h; ++i) {
				for (int j = 0; j < w; ++j) {
					pixel = bitmap.getPixel(j, i);
					if (pixel == 0)
						pixel = 0xffffffff;
					// Fills row by row, so pixel (x=j, y=i) lands at index i*w + j. With w = 100,
					// pixel (3, 2) lands at 203, the order createBitmap reads.
					colors[count++] = pixel;
				}
			}
			return Bitmap.createBitmap(colors, w, h, Bitmap.Config.RGB_565);
		}

	}

	@Override
	public void attachOrginOperView(View paramView) {
		// nothing to do
	}
	
    /**
     * Strips the prefix, decodes the rest as Base64, then decodes those bytes as a bitmap; an
     * IOException is swallowed and yields null.
     */
    private Bitmap getBitmapFromStream(String source) {
        Bitmap b = null;
        try {
            byte[] img;
            String stringImage=source.substring("data:image/png;base64,".length());
            BASE64Decoder decoder64 = new BASE64Decoder();
            InputStream in = new ByteArrayInputStream(stringImage.getBytes());
            img = decoder64.decodeBuffer(in);
            b = BitmapFactory.decodeByteArray(img, 0, img.length);
        } catch (IOException e) {
         
        }
        return b;
    }
}
