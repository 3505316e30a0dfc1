/*
 * Gives an image view a pressed look and its own click and long-press detection, handled in
 * onTouchEvent. A press dims the drawable and schedules CheckForLongPress after LONG_DELAY
 * milliseconds. Release either runs the stored click listener or, if a long press was consumed,
 * does nothing more. The two listener fields are written only by the overridden setters and read
 * only by this touch logic.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChatImageView extends AppCompatImageView {

	/**
	 * Milliseconds from ACTION_DOWN until the long-press check runs.
	 */
	private static final int LONG_DELAY = 500;
	private OnLongClickListener mOnLongClickListener;
	private OnClickListener mOnClickListener;
	/**
	 * One Runnable is created lazily and reused, so removeCallbacks can cancel the same instance
	 * that postDelayed scheduled.
	 */
	private CheckForLongPress mPendingCheckForLongPress;
	/**
	 * Set only when the long-click listener returns true. It stays false if the listener declines,
	 * so the release still counts as a click.
	 */
	private boolean mHasPerformedLongPress;

	public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ChatImageView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ChatImageView(Context context) {
		this(context, null, -1);
	}

    /**
     * Stores the listener here instead of passing it to the superclass, so only this class's touch
     * handling calls it.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mOnLongClickListener = l;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

	/**
	 * Returns true for every event while a drawable is set, so the view receives the rest of the
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable d = getDrawable();
		// With no drawable, the superclass handles the touch, and it does not see the listeners
		// kept in this class.
		if(d == null) return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            mHasPerformedLongPress = false;
			// Dims each colour channel to 102/255 and adds 0x44. For example, white 255 becomes
			// 255*102/255+68 = 170.
			d.setColorFilter(new LightingColorFilter(0xFF666666, 0x444444));
            if (mPendingCheckForLongPress == null) {
                mPendingCheckForLongPress = new CheckForLongPress();
            }
            postDelayed(mPendingCheckForLongPress, LONG_DELAY);
			break;

		case MotionEvent.ACTION_CANCEL:
			d.clearColorFilter();
            removeLongPressCallback();
			break;

		case MotionEvent.ACTION_UP:
            // A long press that was consumed suppresses the click. The callback is cancelled here
            // so a quick tap never fires a long press later.
            if (!mHasPerformedLongPress) {
                performClickAction();
                removeLongPressCallback();
            }
			d.clearColorFilter();
			break;

		}
		return true;
	}

    private void performClickAction() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }
    }

    private class CheckForLongPress implements Runnable {

        @Override
        public void run() {
            if (mOnLongClickListener != null) {
                if (mOnLongClickListener.onLongClick(ChatImageView.this)) {
                    mHasPerformedLongPress = true;
                }
            }
        }
    }

    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }
}
