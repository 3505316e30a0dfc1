package com.utils;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The image-loading callback the app's screens hand to BitmapManager and ImageLoaderBuilder:
 * Universal Image Loader's listener with empty defaults, so a screen overrides only the events it
 * shows (started, complete, failed, cancelled) and may call super for the others. A failure is
 * handed on with its cause.
 */
public class ImageloadingListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onLoadingFailed(imageUri, view, failReason == null ? null : failReason.getCause());
    }

    public void onLoadingFailed(String imageUri, View view, Throwable cause) {
    }
}
