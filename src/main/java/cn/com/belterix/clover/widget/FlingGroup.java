/*
 * Wraps a linear layout so that a horizontal fling anywhere over it calls a listener with the
 * horizontal distance, positive for right-to-left. A detected fling is taken from the children,
 * which receive a cancel instead.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FlingGroup extends LinearLayout {
	private final static int SWIPE_MIN_DISTANCE = 100;
	private final static int SWIPE_THRESHOLD_VELOCITY = 40;
	private final static int SWIPE_MAX_OFF_PATH = 250;
	private GestureDetector mGesture;
	private onFlingListener mFlingListener;
	public interface onFlingListener {
		public void onFling(float offset);
	}
	public void setOnFlingListener(onFlingListener listener){
		mFlingListener = listener;
	}
	public FlingGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new MGestureListener());
	}
	private class MGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				// Flings that drift more than 250 px vertically at horizontal speed above 40 are
				// ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
					return result;
				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					if(mFlingListener != null) {
						mFlingListener.onFling(e1.getX() - e2.getX());
					}
					result = true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(mFlingListener != null) {
						mFlingListener.onFling(e1.getX() - e2.getX());
					}
					result = true;
				}
			} catch (Exception e) {}
			return result;
		}
	}
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A detected fling consumes the event, so children receive a cancel instead.
		if(mGesture.onTouchEvent(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			// The cancel event is a copy obtained for this dispatch, so it is recycled right after
			// use.
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
