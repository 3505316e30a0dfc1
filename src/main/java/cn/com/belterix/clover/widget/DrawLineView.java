/*
 * Draws straight connecting lines between pairs of views. Each view in the list carries its
 * partner in the R.id.spouse tag. draw stores the list and calls invalidate, and onDraw then
 * paints one line per pair that has a partner.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.belterix.clover.R;

import java.util.ArrayList;

public class DrawLineView extends View {
	private Paint paint = null;
	public ArrayList<View> tvs;

	public DrawLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tvs != null) {
			for (View tv : tvs) {
				View spouseTv = (View) tv.getTag(R.id.spouse);
				if (tv != null && spouseTv != null) {
					// The line spans the gap between the view's parent's right edge and the
					// partner's parent's left edge. For example, 300 and 420 give a width of 120.
					int width = Math.abs(((View) spouseTv.getParent()).getLeft() - ((View) tv.getParent()).getRight());
					// Each end sits at its view's vertical centre, using getTop, which is relative
					// to that view's own parent.
					canvas.drawLine(0, tv.getTop() + tv.getHeight() / 2
							, width, spouseTv.getTop() + spouseTv.getHeight() / 2, paint);
				}
			}
		}
	}

	public void draw(ArrayList<View> tvs) {
		this.tvs = tvs;
		invalidate();
	}
}
