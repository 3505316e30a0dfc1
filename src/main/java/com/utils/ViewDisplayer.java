/*
 * Adapts UIL's BitmapDisplayer to any View, so subclasses can, for example, set a background.
 * display unwraps the ImageAware and ignores where the bitmap came from.
 */
package com.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 用来自定义进行display background/... 之类的接口
 */
public abstract class ViewDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        display(bitmap, imageAware.getWrappedView());
    }

    public abstract void display(Bitmap bmp, View view);
}
