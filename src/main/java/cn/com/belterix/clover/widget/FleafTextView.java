package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text view for rich texts with links and pictures: a tap on a clickable span (link, @name,
 * picture) goes to that span, while taps and long presses elsewhere behave as on a plain view,
 * so the view or the row around it keeps its own click handling. setCustomTouch(false) turns the
 * span handling off, for texts that are only shown.
 */
public class FleafTextView extends TextView {

    private boolean customTouch = true;
    private ClickableSpan pressedSpan;

    public FleafTextView(Context context) {
        super(context);
    }

    public FleafTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FleafTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the text, keeping its spans, and drops any span press still pending.
     */
    public void setMText(CharSequence text) {
        pressedSpan = null;
        setText(text);
    }

    /**
     * Whether taps on clickable spans are handled by this view (true by default).
     */
    public void setCustomTouch(boolean customTouch) {
        this.customTouch = customTouch;
        if (!customTouch)
            pressedSpan = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (customTouch && getText() instanceof Spanned) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                pressedSpan = findSpan(event);
                if (pressedSpan != null)
                    return true;
            } else if (pressedSpan != null) {
                if (action == MotionEvent.ACTION_UP) {
                    ClickableSpan span = findSpan(event);
                    ClickableSpan pressed = pressedSpan;
                    pressedSpan = null;
                    if (span == pressed)
                        span.onClick(this);
                    return true;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    pressedSpan = null;
                    return true;
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private ClickableSpan findSpan(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null)
            return null;
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        if (y < 0 || y > layout.getHeight())
            return null;
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line))
            return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
