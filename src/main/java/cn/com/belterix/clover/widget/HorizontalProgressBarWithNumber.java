package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar (0 to 100) with the percent written over it, e.g. "42%": the
 * transfer progress of a file in a chat.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HorizontalProgressBarWithNumber(Context context) {
		this(context, null);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setIndeterminate(false);
		setMax(100);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				context.getResources().getDisplayMetrics()));
	}

	/** The text drawn over the bar: the progress as a percent of the maximum. */
	public String getProgressText() {
		int max = getMax() <= 0 ? 100 : getMax();
		int percent = Math.max(0, Math.min(100, getProgress() * 100 / max));
		return percent + "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(getProgressText(), getWidth() / 2f, y, textPaint);
	}
}
