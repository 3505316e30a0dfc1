package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame over it. The frame is moved by dragging
 * inside it and resized by dragging a corner; with an output size set it keeps that size's
 * proportions. getCropImage cuts the framed part out of the original picture, at the output
 * size when one is set.
 */
public class CropImageView extends View {

    private static final int OUTSIDE_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;

    private Drawable drawable;
    private Bitmap sourceBitmap;
    private int outputX;
    private int outputY;

    /** Where the picture is drawn, in view coordinates. */
    private final RectF imageRect = new RectF();
    /** The crop frame, in view coordinates, always inside imageRect. */
    private final RectF frameRect = new RectF();
    private boolean frameReady;

    private final Paint outsidePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_LEFT_TOP = 2;
    private static final int TOUCH_RIGHT_TOP = 3;
    private static final int TOUCH_LEFT_BOTTOM = 4;
    private static final int TOUCH_RIGHT_BOTTOM = 5;
    private int touchMode = TOUCH_NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        outsidePaint.setColor(OUTSIDE_COLOR);
        framePaint.setColor(FRAME_COLOR);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Math.max(1, density));
        cornerPaint.setColor(FRAME_COLOR);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(3 * density);
    }

    /**
     * The picture to crop and the size of the cut-out; a size of 0 leaves the frame's proportions
     * free and the cut-out at the picture's own resolution.
     */
    public void setDrawable(Drawable drawable, int outputX, int outputY) {
        this.drawable = drawable;
        this.sourceBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        this.outputX = outputX;
        this.outputY = outputY;
        frameReady = false;
        requestLayout();
        invalidate();
    }

    /**
     * The framed part of the original picture, scaled to the output size when one is set; null
     * without a picture.
     */
    public Bitmap getCropImage() {
        Bitmap source = sourceBitmap;
        if (source == null && drawable != null) {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            source = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            Rect old = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            drawable.setBounds(old);
        }
        if (source == null)
            return null;
        ensureFrame();
        if (imageRect.width() <= 0 || imageRect.height() <= 0)
            return source;
        float scale = source.getWidth() / imageRect.width();
        int left = clamp(Math.round((frameRect.left - imageRect.left) * scale), 0, source.getWidth() - 1);
        int top = clamp(Math.round((frameRect.top - imageRect.top) * scale), 0, source.getHeight() - 1);
        int width = clamp(Math.round(frameRect.width() * scale), 1, source.getWidth() - left);
        int height = clamp(Math.round(frameRect.height() * scale), 1, source.getHeight() - top);
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        if (outputX > 0 && outputY > 0 && (cropped.getWidth() != outputX || cropped.getHeight() != outputY)) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        return cropped;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frameReady = false;
    }

    /**
     * Fits the picture into the view and puts a frame of 80% of its largest fitting size in the
     * middle.
     */
    private void ensureFrame() {
        if (frameReady || drawable == null)
            return;
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || dw <= 0 || dh <= 0)
            return;
        float scale = Math.min(viewWidth / (float) dw, viewHeight / (float) dh);
        float iw = dw * scale;
        float ih = dh * scale;
        float il = getPaddingLeft() + (viewWidth - iw) / 2f;
        float it = getPaddingTop() + (viewHeight - ih) / 2f;
        imageRect.set(il, it, il + iw, it + ih);

        float fw;
        float fh;
        if (outputX > 0 && outputY > 0) {
            float aspect = outputX / (float) outputY;
            fw = Math.min(iw, ih * aspect);
            fh = fw / aspect;
        } else {
            fw = iw;
            fh = ih;
        }
        fw *= 0.8f;
        fh *= 0.8f;
        float cx = imageRect.centerX();
        float cy = imageRect.centerY();
        frameRect.set(cx - fw / 2f, cy - fh / 2f, cx + fw / 2f, cy + fh / 2f);
        frameReady = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null)
            return;
        ensureFrame();
        if (!frameReady)
            return;
        drawable.setBounds(Math.round(imageRect.left), Math.round(imageRect.top),
                Math.round(imageRect.right), Math.round(imageRect.bottom));
        drawable.draw(canvas);

        // Dims everything around the frame.
        canvas.drawRect(0, 0, getWidth(), frameRect.top, outsidePaint);
        canvas.drawRect(0, frameRect.bottom, getWidth(), getHeight(), outsidePaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, outsidePaint);
        canvas.drawRect(frameRect.right, frameRect.top, getWidth(), frameRect.bottom, outsidePaint);

        canvas.drawRect(frameRect, framePaint);
        float corner = 16 * density;
        drawCorner(canvas, frameRect.left, frameRect.top, corner, corner);
        drawCorner(canvas, frameRect.right, frameRect.top, -corner, corner);
        drawCorner(canvas, frameRect.left, frameRect.bottom, corner, -corner);
        drawCorner(canvas, frameRect.right, frameRect.bottom, -corner, -corner);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, cornerPaint);
        canvas.drawLine(x, y, x, y + dy, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!frameReady)
            return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = findTouchMode(x, y);
                lastX = x;
                lastY = y;
                if (touchMode != TOUCH_NONE && getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                return touchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    moveFrame(x - lastX, y - lastY);
                } else if (touchMode != TOUCH_NONE) {
                    resizeFrame(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int findTouchMode(float x, float y) {
        float slop = 24 * density;
        if (near(x, y, frameRect.left, frameRect.top, slop))
            return TOUCH_LEFT_TOP;
        if (near(x, y, frameRect.right, frameRect.top, slop))
            return TOUCH_RIGHT_TOP;
        if (near(x, y, frameRect.left, frameRect.bottom, slop))
            return TOUCH_LEFT_BOTTOM;
        if (near(x, y, frameRect.right, frameRect.bottom, slop))
            return TOUCH_RIGHT_BOTTOM;
        if (frameRect.contains(x, y))
            return TOUCH_MOVE;
        return TOUCH_NONE;
    }

    private static boolean near(float x, float y, float px, float py, float slop) {
        return Math.abs(x - px) <= slop && Math.abs(y - py) <= slop;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
        dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
        frameRect.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (x, y), the opposite corner staying put; the frame keeps the
     * output proportions when set, stays inside the picture and is never smaller than a thumb.
     */
    private void resizeFrame(float x, float y) {
        float minSize = 48 * density;
        float anchorX = (touchMode == TOUCH_LEFT_TOP || touchMode == TOUCH_LEFT_BOTTOM) ? frameRect.right : frameRect.left;
        float anchorY = (touchMode == TOUCH_LEFT_TOP || touchMode == TOUCH_RIGHT_TOP) ? frameRect.bottom : frameRect.top;
        float signX = anchorX == frameRect.right ? -1 : 1;
        float signY = anchorY == frameRect.bottom ? -1 : 1;

        float maxW = signX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxH = signY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        float w = Math.max(minSize, Math.min(maxW, (x - anchorX) * signX));
        float h = Math.max(minSize, Math.min(maxH, (y - anchorY) * signY));
        if (outputX > 0 && outputY > 0) {
            float aspect = outputX / (float) outputY;
            if (w / h > aspect) {
                w = h * aspect;
            } else {
                h = w / aspect;
            }
            if (w > maxW) {
                w = maxW;
                h = w / aspect;
            }
            if (h > maxH) {
                h = maxH;
                w = h * aspect;
            }
        }
        float left = signX > 0 ? anchorX : anchorX - w;
        float top = signY > 0 ? anchorY : anchorY - h;
        frameRect.set(left, top, left + w, top + h);
    }
}
