/*
 * Edit field that paints its own text. onDraw splits the current text into lines that fit the
 * padded width, also breaking at newlines, and draws each line with paint1 left-aligned, centered
 * or right-aligned according to gravity. paint1 takes its size from the XML attributes, and its
 * color from either the caller or the view's current text color.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import java.util.ArrayList;

public class MyEditTextView extends EditText {
	/**
	 * Field initializers run after super(), so this holds the size already set from attrs.
	 */
	private float textSize = super.getTextSize();
	private Paint paint1 = new Paint();

	public MyEditTextView(Context context, int fontColor, AttributeSet attrs) {
		super(context, attrs);
		paint1.setTextSize(textSize);
		paint1.setColor(fontColor);
		paint1.setAntiAlias(true);
	}

	public MyEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint1.setTextSize(textSize);
		// 获得文本颜色
		int fontColor = super.getTextColors().getColorForState(
				getDrawableState(), 0);
		// The color read just above is used for drawing the text.
		paint1.setColor(fontColor);
		paint1.setAntiAlias(true);
	}

	// 对一整个段落来判断,如果在画布的长度之内,按照不换行息处理
	private ArrayList<String> splitText(String text, Paint paint, float futureWidth) {
		ArrayList<String> tempText = new ArrayList<String>();
		int len = text.length();
		float textWidth = paint.measureText(text);
		if (textWidth <= futureWidth && text.indexOf('\n') < 0) {
			tempText.add(text);
		} else {
			// Example with 30-pixel characters, width 100 and text abcdefg: at end 3, start to
			// end+1 first measures 120, so abc is cut. def is cut at end 6, and the end == len
			// check adds g.
			int start = 0;
			int end = 1;
			while (start < len) {
				if (len >= end + 1) {
					if (paint.measureText(text, start, end + 1) >= futureWidth) {
						if (paint.measureText(text, start, end) <= futureWidth) {
							String str = (String) text.subSequence(start, end);
							tempText.add(str);
							start = end;
						}
					}
				} else {
					if (paint.measureText(text, start, len) >= futureWidth
							&& paint.measureText(text, start, end) <= futureWidth) {
						String str = (String) text.subSequence(start, end);
						tempText.add(str);
						start = end;
					}
				}
				if (end == len) {
					String str = (String) text.subSequence(start, end);
					tempText.add(str);
					break;
				}
				// A newline ends the current line and is skipped by moving start past it.
				char ch = text.charAt(end);
				if (ch == '\n') {
					String str = (String) text.subSequence(start, end);
					tempText.add(str);
					start = end + 1;
				}
				end++;
			}
		}
		return tempText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String Text = super.getText().toString();
        /*
         * 1.determine the width of the drawing 2.determine where you wanna
		 * draw along the X,Y direction 3.commit drawing
		 */
		FontMetrics fontMetrics = paint1.getFontMetrics();

		float fontHeight = fontMetrics.descent - fontMetrics.ascent;
		float xco = getPaddingLeft();
		// The first baseline sits one font height down; each later line steps down by leading plus
		// font height.
		float yco = fontHeight;
		float futureWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		ArrayList<String> substrings = splitText(Text, paint1, futureWidth);
		for (int i = 0; i < substrings.size(); i++) {
			String substring = substrings.get(i);
			if (substring != null) {
				if (getGravity() == getFormatGravity(Gravity.CENTER)) {
					float xCurLen = paint1.measureText(substring, 0, substring.length());
					canvas.drawText(substring, (futureWidth - xCurLen) / 2 + xco, yco, paint1);
				} else if (getGravity() == getFormatGravity(Gravity.RIGHT)) {
					float xCurLen = paint1.measureText(substring, 0, substring.length());
					canvas.drawText(substring, xco + futureWidth - xCurLen, yco, paint1);
				} else {
					canvas.drawText(substring, xco, yco, paint1);
				}
				
				if (i != substrings.size() - 1){
					yco += fontMetrics.leading + fontHeight;
				}
			}
		}
	}

	/**
	 * Adds TOP when no vertical bit is set, as TextView.setGravity does, so the comparisons above
	 * match.
	 */
	private int getFormatGravity(int gravity) {
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
			gravity |= Gravity.TOP;
		}
		return gravity;
	}
}
