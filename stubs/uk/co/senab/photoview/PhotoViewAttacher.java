/*
 * Stand-in for Chris Banes' PhotoView library's PhotoViewAttacher: makes an ImageView zoomable.
 * It keeps the image matrix as a base matrix (the drawable fitted to the view by the chosen
 * ScaleType) times a supplementary matrix (the user's zoom and pan), and drives it from touch:
 * pinch to zoom (ScaleGestureDetector), drag to pan when zoomed, double tap to step through
 * the minimum, medium and maximum scales, single tap to the OnPhotoTapListener (inside the
 * image, as fractions of its size) and the OnViewTapListener, long press to the
 * OnLongClickListener. Changes are applied at once (no animation, no fling).
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.lang.ref.WeakReference;

public class PhotoViewAttacher implements View.OnTouchListener {

    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    /** Told when a tap lands on the image: x and y are fractions (0..1) of the image. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** Told of every single tap on the view, in view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** Told when the displayed rectangle of the image changes. */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    private final WeakReference<ImageView> imageViewRef;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private boolean zoomEnabled = true;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private OnMatrixChangedListener matrixChangeListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        imageView.setOnTouchListener(this);
        if (!(imageView instanceof PhotoView)) {
            imageView.setScaleType(ScaleType.MATRIX);
        }

        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return onSingleTap(e.getX(), e.getY());
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return onDoubleTapAt(e.getX(), e.getY());
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        ImageView view = getImageView();
                        if (longClickListener != null && view != null) {
                            longClickListener.onLongClick(view);
                        }
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        suppMatrix.postTranslate(-distanceX, -distanceY);
                        checkAndDisplayMatrix();
                        return true;
                    }
                });

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (!zoomEnabled) {
                            return false;
                        }
                        float factor = detector.getScaleFactor();
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        float scale = getScale();
                        float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                        float applied = target / scale;
                        suppMatrix.postScale(applied, applied, detector.getFocusX(),
                                detector.getFocusY());
                        checkAndDisplayMatrix();
                        return true;
                    }
                });

        update();
    }

    // ------------------------------------------------------------------ listeners

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    // ------------------------------------------------------------------ zoom

    public boolean canZoom() {
        return zoomEnabled;
    }

    public void setZoomable(boolean zoomable) {
        zoomEnabled = zoomable;
        update();
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMinScale(float minScale) {
        checkZoomLevels(minScale, midScale, maxScale);
        this.minScale = minScale;
    }

    public void setMidScale(float midScale) {
        checkZoomLevels(minScale, midScale, maxScale);
        this.midScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        checkZoomLevels(minScale, midScale, maxScale);
        this.maxScale = maxScale;
    }

    /** The user's zoom (1 is the fitted image). */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /** Zooms to scale around the centre of the view. */
    public void setScale(float scale) {
        ImageView view = getImageView();
        if (view != null) {
            setScale(scale, view.getWidth() / 2f, view.getHeight() / 2f);
        }
    }

    /** Zooms to scale around (focalX, focalY), in view coordinates. */
    public void setScale(float scale, float focalX, float focalY) {
        if (scale < minScale || scale > maxScale) {
            return;
        }
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        checkAndDisplayMatrix();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** How the image is fitted before zooming; MATRIX is not one of them and is ignored. */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    /** The rectangle the image takes on screen, or null without an image. */
    public RectF getDisplayRect() {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    public Matrix getDisplayMatrix() {
        return new Matrix(getDrawMatrix());
    }

    public ImageView getImageView() {
        return imageViewRef.get();
    }

    /** Refits the image (after a new drawable, a size or scale type change) and resets the zoom. */
    public void update() {
        ImageView view = getImageView();
        if (view == null) {
            return;
        }
        if (zoomEnabled) {
            if (!(view instanceof PhotoView) && view.getScaleType() != ScaleType.MATRIX) {
                view.setScaleType(ScaleType.MATRIX);
            }
            updateBaseMatrix(view.getDrawable());
        } else {
            resetMatrix();
        }
    }

    /** Lets go of the view. */
    public void cleanup() {
        ImageView view = imageViewRef.get();
        if (view != null) {
            view.setOnTouchListener(null);
        }
        imageViewRef.clear();
        photoTapListener = null;
        viewTapListener = null;
        matrixChangeListener = null;
        longClickListener = null;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomEnabled || ((ImageView) v).getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // while zoomed in, the drag is ours, not the parent's (a ViewPager)
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(getScale() > minScale);
            }
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    private boolean onSingleTap(float x, float y) {
        ImageView view = getImageView();
        if (view == null) {
            return false;
        }
        if (photoTapListener != null) {
            RectF rect = getDisplayRect();
            if (rect != null && rect.contains(x, y)) {
                photoTapListener.onPhotoTap(view, (x - rect.left) / rect.width(),
                        (y - rect.top) / rect.height());
                return true;
            }
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(view, x, y);
            return true;
        }
        return false;
    }

    private boolean onDoubleTapAt(float x, float y) {
        float scale = getScale();
        if (scale < midScale) {
            setScale(midScale, x, y);
        } else if (scale < maxScale) {
            setScale(maxScale, x, y);
        } else {
            setScale(minScale, x, y);
        }
        return true;
    }

    // ------------------------------------------------------------------ matrix

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void resetMatrix() {
        suppMatrix.reset();
        setImageViewMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        setImageViewMatrix(getDrawMatrix());
    }

    private void setImageViewMatrix(Matrix matrix) {
        ImageView view = getImageView();
        if (view == null) {
            return;
        }
        view.setImageMatrix(matrix);
        if (matrixChangeListener != null) {
            RectF rect = getDisplayRect(matrix);
            if (rect != null) {
                matrixChangeListener.onMatrixChanged(rect);
            }
        }
    }

    /** Keeps the image on screen: centred where smaller than the view, edge to edge where larger. */
    private void checkMatrixBounds() {
        ImageView view = getImageView();
        RectF rect = getDisplayRect(getDrawMatrix());
        if (view == null || rect == null) {
            return;
        }
        float viewWidth = viewWidth(view);
        float viewHeight = viewHeight(view);
        float deltaX = 0;
        float deltaY = 0;

        if (rect.height() <= viewHeight) {
            switch (scaleType) {
                case FIT_START:
                    deltaY = -rect.top;
                    break;
                case FIT_END:
                    deltaY = viewHeight - rect.height() - rect.top;
                    break;
                default:
                    deltaY = (viewHeight - rect.height()) / 2 - rect.top;
                    break;
            }
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        if (rect.width() <= viewWidth) {
            switch (scaleType) {
                case FIT_START:
                    deltaX = -rect.left;
                    break;
                case FIT_END:
                    deltaX = viewWidth - rect.width() - rect.left;
                    break;
                default:
                    deltaX = (viewWidth - rect.width()) / 2 - rect.left;
                    break;
            }
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }

        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private RectF getDisplayRect(Matrix matrix) {
        ImageView view = getImageView();
        Drawable d = view == null ? null : view.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return new RectF(displayRect);
    }

    /** Fits the drawable to the view as the scale type says, and clears the user's zoom. */
    private void updateBaseMatrix(Drawable d) {
        ImageView view = getImageView();
        if (view == null || d == null) {
            return;
        }
        float viewWidth = viewWidth(view);
        float viewHeight = viewHeight(view);
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        baseMatrix.reset();
        if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
            float widthScale = viewWidth / drawableWidth;
            float heightScale = viewHeight / drawableHeight;
            if (scaleType == ScaleType.CENTER) {
                baseMatrix.postTranslate((viewWidth - drawableWidth) / 2F,
                        (viewHeight - drawableHeight) / 2F);
            } else if (scaleType == ScaleType.CENTER_CROP) {
                float scale = Math.max(widthScale, heightScale);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
                        (viewHeight - drawableHeight * scale) / 2F);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
                        (viewHeight - drawableHeight * scale) / 2F);
            } else {
                RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
                RectF dst = new RectF(0, 0, viewWidth, viewHeight);
                Matrix.ScaleToFit fit;
                switch (scaleType) {
                    case FIT_START:
                        fit = Matrix.ScaleToFit.START;
                        break;
                    case FIT_END:
                        fit = Matrix.ScaleToFit.END;
                        break;
                    case FIT_XY:
                        fit = Matrix.ScaleToFit.FILL;
                        break;
                    default:
                        fit = Matrix.ScaleToFit.CENTER;
                        break;
                }
                baseMatrix.setRectToRect(src, dst, fit);
            }
        }
        resetMatrix();
    }

    private static float viewWidth(ImageView view) {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private static float viewHeight(ImageView view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
        if (minZoom >= midZoom) {
            throw new IllegalArgumentException("MinZoom should be less than MidZoom");
        } else if (midZoom >= maxZoom) {
            throw new IllegalArgumentException("MidZoom should be less than MaxZoom");
        }
    }
}
