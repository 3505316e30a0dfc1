package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MenuGridView extends GridView {

	public MenuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	private OnSpaceClickListener listener;
	// Whether the current gesture started on blank space, and whether the listener handled it.
	private boolean spaceTouch;
	private boolean spaceHandled;
	
	public void setOnSpaceClickListener(OnSpaceClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// -1 means the point is on blank space, not an item.
			spaceTouch = pointToPosition((int)ev.getX(), (int)ev.getY()) == -1;
			spaceHandled = spaceTouch && listener != null && listener.onSpaceClick();
		}
		if (!spaceTouch){ // item
			return super.dispatchTouchEvent(ev);
			
		} else {// space
			// Gestures that start on blank space never reach the grid. With no listener the event
			// is reported as unhandled.
			return spaceHandled;
		}
		
	}

	public interface OnSpaceClickListener{
		boolean onSpaceClick();
	}

}
