package cn.com.belterix.clover.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Image Loader displayer that shows the loaded bitmap cropped to a circle (avatars, app icons).
 * The margin, in pixels, is kept free around the circle.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    protected final int margin;

    public CircleBitmapDisplayer(int marginPixels) {
        this.margin = marginPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
    }

    /**
     * Draws a bitmap, scaled to cover the bounds and centred, inside the largest circle the bounds
     * hold less the margin.
     */
    public static class CircleDrawable extends Drawable {

        protected final int margin;
        protected final RectF mRect = new RectF();
        protected final BitmapShader bitmapShader;
        protected final Paint paint;
        private final int bitmapWidth;
        private final int bitmapHeight;
        private float radius;

        public CircleDrawable(Bitmap bitmap, int margin) {
            this.margin = margin;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            radius = Math.max(0, Math.min(mRect.width(), mRect.height()) / 2f);

            // Scales the bitmap to cover the circle and centres it, like centerCrop.
            Matrix shaderMatrix = new Matrix();
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                float diameter = radius * 2;
                float scale = Math.max(diameter / bitmapWidth, diameter / bitmapHeight);
                float dx = mRect.centerX() - bitmapWidth * scale / 2f;
                float dy = mRect.centerY() - bitmapHeight * scale / 2f;
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(dx, dy);
            }
            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return bitmapWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmapHeight;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
