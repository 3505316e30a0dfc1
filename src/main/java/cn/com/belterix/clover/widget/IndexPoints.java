/*
 * Shows up to nine page dots, which must already exist as children in the layout. initPoints shows
 * the first size dots and marks the current one as focused, and changeSelectedPoint moves the
 * focus between two positions.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

public class IndexPoints extends LinearLayout {

	public IndexPoints(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initPoints(int size, int currentItem) {
		if(size > 9)
			size = 9;
		
		// With a single page, the dots are left as the layout has them.
		if (size != 1) {
			for (int i = 0; i < size; i++) {
				View v = getChildAt(i);
				v.setVisibility(View.VISIBLE);
				if (i == currentItem)
					v.setBackgroundResource(R.drawable.dot_focused);
				else
					v.setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}
	
	public void changeSelectedPoint(int oldPosition, int newPosition) {
		// Positions from 9 up have no dot, so they are ignored.
		if (newPosition >= 9 || oldPosition >= 9)
			return;
		getChildAt(oldPosition).setBackgroundResource(R.drawable.dot_normal);
		getChildAt(newPosition).setBackgroundResource(R.drawable.dot_focused);
	}
}
