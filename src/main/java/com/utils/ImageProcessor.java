package com.utils;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/*
 * 图片处理接口
 */
public interface ImageProcessor extends BitmapProcessor {
}
