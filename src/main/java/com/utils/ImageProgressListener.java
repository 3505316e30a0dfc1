/*
 * Local alias of UIL's progress listener, taken by ImageLoaderBuilder and BitmapManager.
 */
package com.utils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public interface ImageProgressListener extends ImageLoadingProgressListener {
}
