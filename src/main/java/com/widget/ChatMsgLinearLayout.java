package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the screens with an input box. With adjustResize the window shrinks when the soft
 * keyboard comes up, so this layout reports its size changes (OnResizeListener) and, after each
 * layout, whether its bottom edge moved up or down (onKybdsChangeListener).
 */
public class ChatMsgLinearLayout extends LinearLayout {

    /**
     * Receives every size change of the layout, as View.onSizeChanged gets it.
     */
    public interface OnResizeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Receives the bounds of the layout after its bottom edge moved. moveUp is true when the
     * bottom went up (the keyboard came up), false when it went down again.
     */
    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(boolean moveUp, int left, int top, int right, int bottom);
    }

    private OnResizeListener mResizeListener;
    private onKybdsChangeListener mKbdListener;

    /**
     * Bottom edge of the last layout; -1 until the first layout.
     */
    private int mLastBottom = -1;

    public ChatMsgLinearLayout(Context context) {
        super(context);
    }

    public ChatMsgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMsgLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.mResizeListener = listener;
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.mKbdListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mResizeListener != null) {
            mResizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout only records the bottom edge; later ones report a move.
        if (mLastBottom >= 0 && b != mLastBottom && mKbdListener != null) {
            mKbdListener.onKeyBoardStateChange(b < mLastBottom, l, t, r, b);
        }
        mLastBottom = b;
    }
}
