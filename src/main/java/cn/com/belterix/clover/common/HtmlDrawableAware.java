/*
 * Image loader target that delivers a downloaded image into a UrlDrawable shown inside a TextView,
 * rather than into the view itself. Size and id come from the drawable while it is still
 * reachable, so the loader sizes the image to the placeholder and treats each drawable in one
 * TextView as its own target.
 */
package cn.com.belterix.clover.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.lang.ref.WeakReference;

public class HtmlDrawableAware extends ViewAware {

    private final WeakReference<UrlDrawable> drawableRef;

    public HtmlDrawableAware(UrlDrawable drawable, TextView view) {
        super(view, false);
        drawableRef = new WeakReference<UrlDrawable>(drawable);
    }

	@Override
	public int getWidth() {
		return drawableRef.get() != null ? drawableRef.get().getWidth() : super.getWidth();
	}
	
	@Override
	public int getHeight() {
		return drawableRef.get() != null ? drawableRef.get().getHeight() : super.getHeight();
	}
	
	@Override
	public int getId() {
		// Without the drawable, this falls back to this object's own hash.
		return drawableRef.get() != null ? drawableRef.get().hashCode() : super.hashCode();
	}

    /**
     * The loaded image becomes the drawable's content, its bounds are reset to the drawable's own
     * size, and the TextView is invalidated so the text redraws with the image.
     */
    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        UrlDrawable htmlDrawable = drawableRef.get();
        if (htmlDrawable != null) {
            htmlDrawable.setBaseDrawable(drawable);
            int width = htmlDrawable.getWidth();
            int height = htmlDrawable.getHeight();
            htmlDrawable.setBounds(0, 0, width, height);
            view.invalidate();
        }
    }
    @Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
    	BitmapDrawable drawable = new BitmapDrawable(bitmap);
    	UrlDrawable htmlDrawable = drawableRef.get();
        if (htmlDrawable != null) {
            htmlDrawable.setBaseDrawable(drawable);
            int width = htmlDrawable.getWidth();
            int height = htmlDrawable.getHeight();
            htmlDrawable.setBounds(0, 0, width, height);
            view.invalidate();
        }
	}
}
