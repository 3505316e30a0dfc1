/*
 * Draws TextView text with its own Paint, breaking lines at the character where the measured width
 * runs out and also at '\n'. setLines can cap the line count, and the last allowed line then ends
 * in "...". onMeasure and onDraw both call splitText, the first to size the height and the second
 * with the actual width to draw each line left, centred or right according to the gravity.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class JustifyTextView extends TextView {

	private float textSize;
	private Paint paint = new Paint();
	/**
	 * 0 means no cap on lines.
	 */
	private int lines = 0;

	public JustifyTextView(Context context, float textSize, int textColor) {
		super(context, null);
		this.textSize = textSize;
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
	}

	public JustifyTextView(Context context, int fontColor, AttributeSet attrs) {
		super(context, attrs);
		this.textSize = super.getTextSize();
		paint.setTextSize(textSize);
		paint.setColor(fontColor);
		paint.setAntiAlias(true);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.textSize = super.getTextSize();
		paint.setTextSize(textSize);
		int textColor = super.getTextColors().getColorForState(getDrawableState(), 0); 
		paint.setColor(textColor);
		paint.setAntiAlias(true);
	}

	@Override
	public void setLines(int lines) {
		// Only changes this field, which splitText and onMeasure read.
		this.lines = lines;
	}

	/**
	 * A line ends at index len when the text up to len + 1 reaches the width while the text up to
	 * len still fits; e.g. with a width of 100 and 30-wide characters, "abcd" measures 120, so the
	 * line is "abc".
	 */
	private ArrayList<String> splitText(String text, Paint paint,
			float paragraphWidth1) {
		ArrayList<String> cws = new ArrayList<String>();
		int length = text.length();
		float textLength = paint.measureText(text, 0, length);
		float lineLenth = paragraphWidth1;
		// Fast path: text that fits in one line and has no newline is returned whole.
		if (textLength <= lineLenth && text.indexOf('\n') < 0) {
			cws.add(text);
		} else {
			int len = 1;
			int start = 0;
			while (start < length) {
				int end = len + 1;
				if (end > length)
					end = length;
				float ml = paint.measureText(text, start, end);
				if (ml >= lineLenth
						&& paint.measureText(text, start, len) <= lineLenth) {
					String line = (String) text.subSequence(start, len);
					// Once lines - 1 lines are stored, this line is the last allowed one: its
					// final character is replaced by "..." and splitting stops.
					if (lines == 0 || cws.size() < lines - 1)
						cws.add(line);
					else {
						line = line.substring(0, line.length() - 1)
								.concat("...");
						cws.add(line);
						break;
					}
					start = len;
				} else if (len == length) {
					cws.add((String) text.subSequence(start, len));
					break;
				} else if (text.charAt(len) == '\n') {
					String line = (String) text.subSequence(start, len);
					if (lines == 0 || cws.size() < lines - 1)
						cws.add(line);
					else {
						// Math.max covers an empty line between two newlines, which would
						// otherwise ask for substring(0, -1).
						line = line.substring(0, Math.max(0, line.length() - 1))
								.concat("...");
						cws.add(line);
						break;
					}
					start = len + 1;
				}
				len++;
			}
		}
		return cws;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = super.getText().toString();
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineheight = fm.descent - fm.ascent;
		float baseline = lineheight;
		float start_x = getPaddingLeft();
		// Width available for text inside the padding, which is also passed to splitText.
		float lineLenth = getWidth() - getPaddingLeft() - getPaddingRight();

		ArrayList<String> texts = splitText(text, paint, lineLenth);
		for (int i = 0; i < texts.size(); i++) {
			String line = texts.get(i);
			if (line == null)
				continue;
			// getFormatGravity adds TOP when no vertical gravity is given. The match is exact, so
			// "center" or "right|top" align the text, while "center_horizontal" equals neither and
			// draws from the left.
			if (getGravity() == getFormatGravity(Gravity.CENTER)) {
				float textLength = paint.measureText(line, 0, line.length());
				// Half the unused width goes on each side; e.g. a width of 300 and a line of 200
				// give a 50 indent.
				float gap = (lineLenth - textLength) / 2;
				
				canvas.drawText(line, start_x + gap, baseline, paint);
			} else if (getGravity() == getFormatGravity(Gravity.RIGHT)) {
				float textLength = paint.measureText(line, 0, line.length());
				canvas.drawText(line, start_x + lineLenth - textLength,
						baseline, paint);
			} else
				canvas.drawText(line, start_x, baseline, paint);
			// Advances by the ascent-to-descent height plus the font's leading.
			baseline += lineheight + fm.leading;
		}
	}

	private int getFormatGravity(int gravity) {
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
			gravity |= Gravity.TOP;
		}
		return gravity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height comes from the line cap, or from the split text when lines is left at 0.
		int lineCount = lines;
		if (lineCount == 0) {
			lineCount = splitText(super.getText().toString(), paint,
					MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
							- getPaddingRight()).size();
		}
		// Uses top-to-bottom height per line, which is taller than the ascent-to-descent step used
		// in onDraw.
		int textHeight = (int) ((fm.bottom - fm.top) * lineCount);
		int height;
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An exact height is kept; otherwise the text height is used, clamped to the limit under
		// AT_MOST. The width is always the spec size.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = textHeight;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}
}
