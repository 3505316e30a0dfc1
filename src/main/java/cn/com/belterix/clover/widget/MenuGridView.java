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
	
	public void setOnSpaceClickListener(OnSpaceClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		// -1 means the point is on blank space, not an item.
		int position = pointToPosition(x, y);
		if (position != -1){ // item
			return super.dispatchTouchEvent(ev);
			
		} else {// space
			// Touches on blank space never reach the grid. With no listener the event is reported
			// as unhandled.
			return listener != null && listener.onSpaceClick();
		}
		
	}

	public interface OnSpaceClickListener{
		boolean onSpaceClick();
	}

}
