package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a text (e.g. "35/100") written over it, placed left, centred or
 * right.
 */
public class TextProgressBar extends ProgressBar {

    private String text;
    private int textGravity = Gravity.CENTER;
    private final Paint textPaint;
    private final Rect bounds = new Rect();

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Text drawn over the bar; gravity is a horizontal Gravity (LEFT, CENTER or RIGHT).
     */
    public synchronized void setText(String text, int gravity) {
        this.text = text;
        this.textGravity = gravity;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null || text.length() == 0)
            return;
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int horizontal = textGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x;
        if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
            x = getPaddingLeft();
        } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
            x = getWidth() - getPaddingRight() - bounds.width();
        } else {
            x = (getWidth() - bounds.width()) / 2f;
        }
        float y = getHeight() / 2f - bounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }
}
