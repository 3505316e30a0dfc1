package cn.com.belterix.clover.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

/**
 * Free-form cropper for a picture given as a bitmap: the crop frame over the picture can take any
 * proportions, and getCroppedImage cuts the framed part out at the picture's own resolution.
 */
public class CropImageView extends cn.com.belterix.clover.widget.CropImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        setDrawable(new BitmapDrawable(getResources(), bitmap), 0, 0);
    }

    public Bitmap getCroppedImage() {
        return getCropImage();
    }
}
