/*
 * Image decoder that changes the sample size only for images more than four times as tall as they
 * are wide; other images keep the base decoder's options.
 */
package cn.com.belterix.clover.common;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

/**
 * 自定义图片解码器，对细长图片根据实际尺寸计算合适的inSampleSize
 */
public class CustomDecoder extends BaseImageDecoder {
    private static final int RADIO = 4;
    public CustomDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {
        BitmapFactory.Options options = super.prepareDecodingOptions(imageSize, decodingInfo);
        ImageSize targetSize = decodingInfo.getTargetSize();
        if(imageSize.getHeight() > RADIO * imageSize.getWidth()) {
            // Both sides are quartered, then scale doubles until both quartered sides fit the
            // target: a 400x4000 image with a 50x500 target quarters to 100x1000, and scale 2
            // brings that to 50x500.
            int deLen = imageSize.getWidth() / RADIO;
            int deHei = imageSize.getHeight() / RADIO;
            int scale = 1;
            while (deLen / scale > targetSize.getWidth() || deHei / scale > targetSize.getHeight()) { scale *= 2; }
            options.inSampleSize = scale;
            return options;
        }
        return options;
    }
}
