package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch: a rounded track with a round thumb that is tapped or slid from one end to the
 * other. A change made by the user is reported to the OnChangedListener; setCheck changes the
 * state without reporting it.
 */
public class SlipButton extends View {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final int COLOR_THUMB_BORDER = 0x33000000;

    private boolean nowChoose = false;
    private boolean isSliding = false;
    private float downX;
    private float nowX;
    private OnChangedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public interface OnChangedListener {
        void OnChanged(boolean checkState);
    }

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public void setOnChangedListener(OnChangedListener l) {
        listener = l;
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setCheck(boolean isChecked) {
        nowChoose = isChecked;
        isSliding = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        float radius = height / 2f;
        float thumbRadius = radius - 2 * density;

        float minCenter = left + radius;
        float maxCenter = right - radius;
        float thumbCenter;
        if (isSliding) {
            thumbCenter = Math.max(minCenter, Math.min(maxCenter, nowX));
        } else {
            thumbCenter = nowChoose ? maxCenter : minCenter;
        }
        boolean showOn = isSliding ? thumbCenter >= (minCenter + maxCenter) / 2f : nowChoose;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(showOn ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float cy = top + radius;
        paint.setColor(COLOR_THUMB_BORDER);
        canvas.drawCircle(thumbCenter, cy, thumbRadius + density / 2f, paint);
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(thumbCenter, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                nowX = downX;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getX();
                if (Math.abs(nowX - downX) > 4 * density)
                    isSliding = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP: {
                boolean lastChoose = nowChoose;
                if (isSliding) {
                    nowChoose = event.getX() >= getWidth() / 2f;
                } else {
                    nowChoose = !nowChoose;
                }
                isSliding = false;
                invalidate();
                if (lastChoose != nowChoose && listener != null)
                    listener.OnChanged(nowChoose);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                isSliding = false;
                invalidate();
                break;
        }
        return true;
    }
}
