package cn.com.belterix.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The swatch of the pen: a dot of the pen's color as wide as its stroke.
 */
public class PaintModeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stokeColor = Color.RED;
    private float stokeWidth = 12;

    public PaintModeView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public PaintModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPaintStrokeColor(int color) {
        stokeColor = color;
        invalidate();
    }

    public void setPaintStrokeWidth(float width) {
        stokeWidth = width;
        invalidate();
    }

    public int getStokenColor() {
        return stokeColor;
    }

    public float getStokenWidth() {
        return stokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(stokeColor);
        float radius = Math.min(stokeWidth / 2, Math.min(getWidth(), getHeight()) / 2f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
