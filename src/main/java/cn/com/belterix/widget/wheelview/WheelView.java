package cn.com.belterix.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items of a WheelAdapter in a column, the current one in the middle between
 * two lines, with an optional label written after it. The wheel is turned by dragging or flinging
 * and always comes to rest on a whole item; with cyclic set it wraps from the last item to the
 * first. Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

    /** Scrolling duration of the snap to the nearest item, in ms. */
    private static final int SCROLLING_DURATION = 400;
    /** Smaller offsets than this count as resting on an item. */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    private static final int VALUE_TEXT_COLOR = 0xF0000000;
    private static final int ITEMS_TEXT_COLOR = 0xFF888888;
    private static final int LINE_COLOR = 0xFFCCCCCC;
    private static final int[] SHADOWS_COLORS = new int[]{0xEEFFFFFF, 0x00FFFFFF};

    private static final int DEF_VISIBLE_ITEMS = 5;

    /** Text size of the items and the label, in pixels; may be changed before the wheel is shown. */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private String label;

    private final Paint itemsPaint;
    private final Paint valuePaint;
    private final Paint linePaint;
    private final GradientDrawable topShadow;
    private final GradientDrawable bottomShadow;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private boolean isScrollingPerformed;
    private int scrollingOffset;
    private int lastScrollY;
    private boolean justifying;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());

        itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemsPaint.setColor(ITEMS_TEXT_COLOR);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        valuePaint.setColor(VALUE_TEXT_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));

        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the items; the current index is kept when the new items still reach it, otherwise it
     * moves to the last item.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (currentItem >= count) {
            int old = currentItem;
            currentItem = Math.max(0, count - 1);
            if (old != currentItem)
                notifyChangingListeners(old, currentItem);
        }
        requestLayout();
        invalidate();
    }

    public void setLabel(String newLabel) {
        if (label == null || !label.equals(newLabel)) {
            label = newLabel;
            requestLayout();
            invalidate();
        }
    }

    public String getLabel() {
        return label;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index the current one; an index outside the items wraps round on a cyclic
     * wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (isCyclic) {
                while (index < 0)
                    index += count;
                index %= count;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    private int getItemHeight() {
        return TEXT_SIZE * 2;
    }

    private void applyTextSize() {
        itemsPaint.setTextSize(TEXT_SIZE);
        valuePaint.setTextSize(TEXT_SIZE);
    }

    private int getMaxTextWidth() {
        applyTextSize();
        int length = adapter != null ? adapter.getMaximumLength() : 0;
        if (length <= 0 && adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                String item = adapter.getItem(i);
                if (item != null)
                    length = Math.max(length, item.length());
            }
        }
        return (int) Math.ceil(valuePaint.measureText("0") * Math.max(1, length));
    }

    private int getLabelWidth() {
        if (label == null || label.length() == 0)
            return 0;
        return (int) Math.ceil(valuePaint.measureText(label)) + TEXT_SIZE / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyTextSize();
        int padding = TEXT_SIZE / 2;
        int desiredWidth = getMaxTextWidth() + getLabelWidth() + padding * 2
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        applyTextSize();
        int width = getWidth();
        int height = getHeight();
        int itemHeight = getItemHeight();
        int centerY = height / 2;
        int labelWidth = getLabelWidth();
        float textX = (width - labelWidth) / 2f;

        if (adapter != null && adapter.getItemsCount() > 0) {
            int count = adapter.getItemsCount();
            int half = visibleItems / 2 + 1;
            Paint.FontMetrics fm = itemsPaint.getFontMetrics();
            float baselineShift = -(fm.ascent + fm.descent) / 2f;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (isCyclic) {
                    while (index < 0)
                        index += count;
                    index %= count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                String text = adapter.getItem(index);
                if (text == null)
                    continue;
                float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
                boolean isCenter = i == 0;
                canvas.drawText(text, textX, y, isCenter ? valuePaint : itemsPaint);
            }
            if (labelWidth > 0) {
                float labelX = textX + getMaxTextWidth() / 2f + labelWidth / 2f;
                canvas.drawText(label, labelX, centerY + baselineShift, valuePaint);
            }
        }

        // Lines above and below the current item.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, bottom, width, bottom, linePaint);

        // Fades towards the top and bottom edges.
        int shadowHeight = itemHeight * (visibleItems / 2);
        topShadow.setBounds(0, 0, width, shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, height - shadowHeight, width, height);
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled())
            return true;
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
            justify();
        return true;
    }

    /**
     * Moves the wheel by delta pixels, stepping the current item each time a whole item height
     * has passed the middle.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        if (itemHeight <= 0 || adapter == null)
            return;
        int count = adapter.getItemsCount();
        scrollingOffset += delta;

        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (isCyclic && count > 0) {
            while (pos < 0)
                pos += count;
            pos %= count;
        } else {
            if (pos < 0) {
                steps = currentItem;
                pos = 0;
            } else if (pos >= count) {
                steps = currentItem - count + 1;
                pos = count - 1;
            }
        }

        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        scrollingOffset = offset - steps * itemHeight;
        // Past the ends of a non-cyclic wheel it may only be pulled half an item.
        if (!isCyclic) {
            if (currentItem == 0 && scrollingOffset > itemHeight / 2)
                scrollingOffset = itemHeight / 2;
            if (currentItem == count - 1 && scrollingOffset < -itemHeight / 2)
                scrollingOffset = -itemHeight / 2;
        }
        invalidate();
    }

    /**
     * Snaps to the nearest whole item.
     */
    private void justify() {
        if (adapter == null)
            return;
        int itemHeight = getItemHeight();
        int offset = scrollingOffset;
        boolean needToIncrease = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
        if ((isCyclic || needToIncrease) && Math.abs(offset) > itemHeight / 2f) {
            if (offset < 0)
                offset += itemHeight;
            else
                offset -= itemHeight;
        }
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            lastScrollY = 0;
            justifying = true;
            scroller.forceFinished(true);
            scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
            postOnAnimation(scrollRunnable);
        } else {
            if (offset != 0)
                doScroll(-offset);
            finishScrolling();
        }
    }

    private void finishScrolling() {
        isScrollingPerformed = false;
        justifying = false;
        invalidate();
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0)
                doScroll(delta);
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (justifying) {
                finishScrolling();
                if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING)
                    justify();
            } else {
                justify();
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (isScrollingPerformed || justifying) {
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                justifying = false;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isScrollingPerformed = true;
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int itemHeight = getItemHeight();
            lastScrollY = currentItem * itemHeight + scrollingOffset;
            int maxY = isCyclic ? 0x7FFFFFFF : adapter.getItemsCount() * itemHeight;
            int minY = isCyclic ? -maxY : 0;
            justifying = false;
            scroller.forceFinished(true);
            scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
            postOnAnimation(scrollRunnable);
            return true;
        }
    };
}
