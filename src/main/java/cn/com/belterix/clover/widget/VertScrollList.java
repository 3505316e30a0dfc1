/*
 * A ListView that, once setHorizontalScroll(true) is called, declines to intercept a gesture whose
 * accumulated horizontal travel exceeds its vertical travel, so a horizontally scrolling child
 * keeps the touch; otherwise it intercepts exactly as ListView does.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可选择不拦截横向滑动的listView
 * 
 */
public class VertScrollList extends ListView {
	private float scrollX;
	private float scrollY;
	private float lastX;
	private float lastY;
	private boolean interceptHorScroll = false;

	public VertScrollList(Context context) {
		super(context);
	}

	public VertScrollList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VertScrollList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptHorScroll) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Totals restart on each new gesture.
				scrollY = 0;
				scrollX = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = ev.getX();
				float curY = ev.getY();
				// Absolute steps are summed, so back-and-forth motion counts fully. Example: moves
				// of (+10,+3) then (-8,+2) give scrollX 18 and scrollY 5, so the list does not
				// intercept.
				scrollX += Math.abs(curX - lastX);
				scrollY += Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;
				if (scrollX > scrollY)
					return false;
				break;
			default:
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setHorizontalScroll(boolean b){
		this.interceptHorScroll = b;
	}

}
