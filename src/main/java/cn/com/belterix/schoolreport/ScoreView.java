/*
 * Draws a score centred inside two concentric circles, with the unit text "分" drawn smaller at the
 * score's lower right. Text sizes and stroke widths are fractions of the view's width and are
 * recomputed in onSizeChanged. The view is measured square from the width spec. setText may run
 * before or after sizing, so the dot width used to place the unit is measured in whichever of the
 * two runs once textPaint exists.
 */
package cn.com.belterix.schoolreport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.belterix.clover.R;

public class ScoreView extends View {

	private Paint textPaint;
	private Paint scorePaint;
	private Paint circlePaint;
	private Paint ringPaint;

	private String text;
	private String stuff = "分";
	private String spaceS = "...";

	private int baseX;
	private int baseY;
	private int space;
	/**
	 * Extra downward shift of the unit text, taken from a padding dimension chosen by whether the
	 * score was truncated.
	 */
	private int scoreOffet;

	private int textPaintSize;
	private int scorePaintSize;
	private int circleStrokeWidth;
	private int ringStrokeWidth;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for both dimensions makes the view square, which onDraw relies on
		// by using the measured width for both centre coordinates.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public ScoreView(Context context) {
		this(context, null);
	}

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: w = 360 gives score text 72 px, unit text and ring stroke 20 px, and circle
		// stroke 10 px.
		textPaintSize = w/5;
		scorePaintSize = w/18;
		ringStrokeWidth = scorePaintSize;
		circleStrokeWidth = w/36;
		initPaint();
		// A truncated score is 9 characters (6 plus the dots), so this measures the dots once
		// textPaint exists.
		if (text != null && text.length() > 6) {
			space = (int) textPaint.measureText(spaceS);
		}
	}

	private void initPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		textPaint.setTextSize(textPaintSize);
		textPaint.setColor(Color.WHITE);
		
		scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		scorePaint.setTextSize(scorePaintSize);
		scorePaint.setColor(Color.WHITE);
		
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(Color.argb(255, 255, 124, 138));
		circlePaint.setStrokeWidth(circleStrokeWidth);
		
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.argb(130, 255, 255, 255));
		ringPaint.setStrokeWidth(ringStrokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != text) {
			
			// Centres the score: x is half the width minus half the text width, and the baseline
			// moves down by half of ascent plus descent, since ascent is negative.
			baseX = (int) (this.getMeasuredWidth() / 2 - textPaint
	                .measureText(text) / 2);
			baseY = (int) (this.getMeasuredWidth() / 2 - (textPaint.descent() + textPaint
	                .ascent()) / 2);
			// With w = 360 the translucent ring has radius 170 and the filled circle radius 160,
			// both centred at (180, 180).
			canvas.drawCircle(this.getMeasuredWidth()/2, this.getMeasuredWidth()/2, Math.min(this.getMeasuredWidth()/2-10, this.getMeasuredWidth()/2-10), ringPaint);
			canvas.drawCircle(this.getMeasuredWidth()/2, this.getMeasuredWidth()/2, Math.min(this.getMeasuredWidth()/2-20, this.getMeasuredWidth()/2-20), circlePaint);
			canvas.drawText(text, baseX, baseY, textPaint);
			// The unit starts at the score's right edge minus space, the dots' width, so it begins
			// where the dots begin. Its baseline is the score's descent line raised by half the
			// unit text height, then lowered by scoreOffet.
			baseX = baseX+(int) textPaint.measureText(text)-space;
			baseY = (int) (baseY+textPaint.descent()+(scorePaint.descent() + scorePaint
	                .ascent()) / 2);
			canvas.drawText(stuff, baseX, baseY+scoreOffet, scorePaint);
		}
	}
	
	public void setText(String text) {
		// Scores longer than 6 characters are cut to 6 and end in dots, e.g. 123.4567 becomes
		// 123.45...; the argument must be non-null because length() is called on it.
		if (text.length() > 6) {
			this.text = text.substring(0, 6)+spaceS;
			// textPaint is null if setText runs before onSizeChanged, which then measures the dots.
			if (textPaint != null) {
				space = (int) textPaint.measureText(spaceS);
			}
			scoreOffet = getResources().getDimensionPixelSize(R.dimen.padding_middle);
		} else {
			this.text = text;
			scoreOffet = getResources().getDimensionPixelSize(R.dimen.padding_small);
		}
		invalidate();
	}

}
