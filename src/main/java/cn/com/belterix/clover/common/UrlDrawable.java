package cn.com.belterix.clover.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Placeholder for a picture of rich text that is still loading from its url: it takes the size
 * the picture will be shown at, draws nothing until the loaded picture is set as its base
 * drawable, and then draws that picture in its bounds.
 */
public class UrlDrawable extends Drawable {

    private Drawable baseDrawable;
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The loaded picture, drawn in this drawable's bounds.
     */
    public void setBaseDrawable(Drawable drawable) {
        this.baseDrawable = drawable;
        if (drawable != null)
            drawable.setBounds(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (baseDrawable != null)
            baseDrawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (baseDrawable != null)
            baseDrawable.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return width > 0 ? width : (baseDrawable != null ? baseDrawable.getIntrinsicWidth() : -1);
    }

    @Override
    public int getIntrinsicHeight() {
        return height > 0 ? height : (baseDrawable != null ? baseDrawable.getIntrinsicHeight() : -1);
    }

    @Override
    public void setAlpha(int alpha) {
        if (baseDrawable != null)
            baseDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (baseDrawable != null)
            baseDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return baseDrawable != null ? baseDrawable.getOpacity() : PixelFormat.TRANSPARENT;
    }
}
