/*
 * Adds a fixed target width and height and two listeners to UIL's options builder;
 * BitmapManager.displayImage(url, view, builder) reads them, since DisplayImageOptions has no
 * place for them. The build1 and build2 presets set caching and EXIF handling and return this for
 * chaining. build1 caches on disk as well, while build2 caches only in memory.
 */
package com.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 扩展UIL的DisplayImageOptions.Builder，附带固定宽高和加载监听
 */
public class ImageLoaderBuilder extends DisplayImageOptions.Builder {
    /**
     * Both default to 0, which means the view decides the target size.
     */
    private int fixWidth;
    private int fixHeight;
    private ImageloadingListener imageloadingListener;
    private ImageProgressListener imageProgressListener;

    public ImageLoaderBuilder fixWidth(int fixWidth) {
        this.fixWidth = fixWidth;
        return this;
    }

    public ImageLoaderBuilder fixHeight(int fixHeight) {
        this.fixHeight = fixHeight;
        return this;
    }

    public ImageProgressListener getImageProgressListener() {
        return imageProgressListener;
    }

    public ImageLoaderBuilder imageProgressListener(ImageProgressListener imageProgressListener) {
        this.imageProgressListener = imageProgressListener;
        return this;
    }

    public int getFixWidth() {
        return fixWidth;
    }

    public int getFixHeight() {
        return fixHeight;
    }

    public ImageLoaderBuilder imageloadingListener(ImageloadingListener imageloadingListener) {
        this.imageloadingListener = imageloadingListener;
        return this;
    }

    public ImageloadingListener getImageloadingListener() {
        return imageloadingListener;
    }

    /**
     * Always sets RGB_565, overriding any earlier bitmapConfig call on this builder.
     */
    @Override
    public DisplayImageOptions build() {
        bitmapConfig(Bitmap.Config.RGB_565);
        return super.build();
    }

    /**
     * Same as build but with the caller's bitmap config, e.g. ARGB_8888 to keep transparency.
     */
    public DisplayImageOptions build(Bitmap.Config bitmapConfig) {
        bitmapConfig(bitmapConfig);
        return super.build();
    }

    /**
     * 缓存到内存和磁盘，解码exif信息
     */
    public ImageLoaderBuilder build1() {
        cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
        return this;
    }

    /**
     * 缓存到内存和磁盘，解码exif信息, imageRes为默认图片
     */
    public ImageLoaderBuilder build1(int imageRes) {
        // 0 means no placeholder, so only the caching preset is applied.
        if (imageRes == 0)
            return build1();
        cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .considerExifParams(true).showImageOnLoading(imageRes)
                .showImageOnFail(imageRes).showImageForEmptyUri(imageRes);
        return this;
    }

    /**
     * 缓存到内存，解码exif信息
     */
    public ImageLoaderBuilder build2() {
        cacheInMemory(true).cacheOnDisk(false).considerExifParams(true);
        return this;
    }

    /**
     * 缓存到内存，解码exif信息,  imageRes为默认图片
     */
    public ImageLoaderBuilder build2(int imageRes) {
        // Same rule as build1: 0 skips the placeholders.
        if (imageRes == 0)
            return build2();
        cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
                .showImageOnLoading(imageRes).showImageOnFail(imageRes)
                .showImageForEmptyUri(imageRes);
        return this;
    }

}
