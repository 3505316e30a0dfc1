package cn.com.belterix.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture being edited, fitted in the view, and the lines drawn on it with the pen (kept in
 * the picture's own coordinates, so they land where they were drawn when the picture is saved
 * at its full size). Drawing is on while paint mode is.
 */
public class PaintCanvasView extends View {

    private static class Stroke {
        final Path path = new Path();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private Bitmap bitmap;
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private final RectF drawn = new RectF();
    private boolean paintMode;
    private int color = Color.RED;
    private float strokeWidth = 12;
    private Stroke current;

    public PaintCanvasView(Context context) {
        this(context, null);
    }

    public PaintCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Shows a picture; its lines are cleared. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        strokes.clear();
        updateMatrix();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPaintMode(boolean paintMode) {
        this.paintMode = paintMode;
    }

    public boolean isPaintMode() {
        return paintMode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    /** Whether any line was drawn. */
    public boolean hasStrokes() {
        return !strokes.isEmpty();
    }

    /** Takes back the last line. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Draws a line through the points (x0,y0,x1,y1,...) of the view, as a finger would. */
    public void drawLine(float... points) {
        if (points.length < 4) {
            return;
        }
        Stroke s = newStroke();
        float[] p = mapToBitmap(points[0], points[1]);
        s.path.moveTo(p[0], p[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            p = mapToBitmap(points[i], points[i + 1]);
            s.path.lineTo(p[0], p[1]);
        }
        strokes.add(s);
        invalidate();
    }

    /** Where the picture is drawn in the view. */
    public RectF getDrawnRect() {
        return new RectF(drawn);
    }

    private Stroke newStroke() {
        float scale = drawn.width() <= 0 || bitmap == null ? 1f : bitmap.getWidth() / drawn.width();
        return new Stroke(color, strokeWidth * scale);
    }

    private float[] mapToBitmap(float x, float y) {
        float[] p = {x, y};
        toBitmap.mapPoints(p);
        return p;
    }

    private void updateMatrix() {
        toView.reset();
        drawn.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            toBitmap.reset();
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        toView.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        toView.mapRect(drawn, src);
        toView.invert(toBitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(toView);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        drawStrokes(canvas);
        canvas.restore();
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke s : strokes) {
            strokePaint.setColor(s.color);
            strokePaint.setStrokeWidth(s.width);
            canvas.drawPath(s.path, strokePaint);
        }
    }

    /** The picture at its full size with the lines drawn on it and the texts of stickers. */
    public Bitmap render(TextStickerView stickers) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        drawStrokes(canvas);
        if (stickers != null && !stickers.getAreas().isEmpty()) {
            float scale = drawn.width() <= 0 ? 1f : bitmap.getWidth() / drawn.width();
            stickers.drawTexts(canvas, -drawn.left * scale, -drawn.top * scale, scale);
        }
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!paintMode || bitmap == null) {
            return false;
        }
        float[] p = mapToBitmap(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = newStroke();
                current.path.moveTo(p[0], p[1]);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                }
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
