package com.utils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The image-loading callback the app's screens hand to BitmapManager and ImageLoaderBuilder:
 * Universal Image Loader's listener with empty defaults, so a screen overrides only the events it
 * shows (started, complete, failed, cancelled) and may call super for the others.
 */
public class ImageloadingListener extends SimpleImageLoadingListener {
}
