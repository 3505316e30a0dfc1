/*
 * Draws a vertical stack of five rows, each made of a left and a right bitmap, closes it with a
 * footer bitmap, and prints one value string at the seam of each row. init decodes eleven
 * drawables and builds a centred white text paint, and then initPoint derives one anchor point per
 * row from the bitmap sizes. onLayout records the view width, which onDraw uses to centre the
 * stack horizontally before drawing every bitmap and string relative to the anchors. setText
 * replaces the five strings and requests a redraw.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.belterix.clover.R;

/**
 * 成长记录View
 */
public class GrowthRecordView extends View{

	/**
	 * Filled in onLayout; onDraw reads width to work out the horizontal offset of the whole stack.
	 */
	private int width,height;
	/** 考试平均分 */
	private String examText = "0";
	/** 作业完成率 */
	private String homeworkText = "0";
	/** 微课完成率 */
	private String weikeText = "0";
	/** 活动完成率 */
	private String actionText = "0";
	/** 互动完成率 */
	private String tweetText = "0";
	/**
	 * Images 01, 03, 05, 07 and 09 are the left images of the five rows, each paired with the next
	 * even-numbered image on its right; 11 is drawn under the last row and sets the centring
	 * width.
	 */
	private Bitmap growth_record_01;
	private Bitmap growth_record_02;
	private Bitmap growth_record_03;
	private Bitmap growth_record_04;
	private Bitmap growth_record_05;
	private Bitmap growth_record_06;
	private Bitmap growth_record_07;
	private Bitmap growth_record_08;
	private Bitmap growth_record_09;
	private Bitmap growth_record_10;
	private Bitmap growth_record_11;
	
	/**
	 * Anchor of each row: x is the width of the row's left image and y is the bottom edge of the
	 * row, so the point marks the lower seam between the left and right images.
	 */
	private Point examPoint,homeworkPoint,weikePoint,actionPoint,tweetPoint;
	private Paint textPaint;
	/**
	 * Computed in every onDraw; isInExamZone reads drawOffX, so its hit test uses the offset from
	 * the most recent draw.
	 */
	private float textOffY;
	private int drawOffX;
	
	public GrowthRecordView(Context context) {
		super(context);
		init();
	}

	public GrowthRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GrowthRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置显示文字
	 * @param exam 考试平均分
	 * @param homework 作业完成率
	 * @param weike 微课完成率
	 * @param action 活动完成率
	 * @param tweet 互动完成率
	 */
	public void setText(String exam, String homework, String weike, String action, String tweet) {
		this.examText = exam;
		this.homeworkText = homework;
		this.weikeText = weike;
		this.actionText = action;
		this.tweetText = tweet;
		
		
		// Schedules onDraw so the new strings appear.
		invalidate();
	}
	
	
	private void init(){
		textPaint = new Paint();
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.h3));
		textPaint.setAntiAlias(true);
		// With CENTER alignment, the x passed to drawText is the middle of the string, so each
		// value is centred on its anchor's x.
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		
		growth_record_01 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_01);
		growth_record_02 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_02);
		growth_record_03 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_03);
		growth_record_04 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_04);
		growth_record_05 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_05);
		growth_record_06 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_06);
		growth_record_07 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_07);
		growth_record_08 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_08);
		growth_record_09 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_09);
		growth_record_10 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_10);
		growth_record_11 = BitmapFactory.decodeResource(getResources(), R.drawable.growth_record_11);
		
		// Must run after the decodes above, because it reads the bitmap sizes.
		initPoint();
	}
	
	private void initPoint(){
		// Each y is a running sum of left-image heights; e.g. if 01 is 200x80 and 03 is 190x100,
		// examPoint is (200, 80) and homeworkPoint is (190, 180).
		examPoint = new Point(growth_record_01.getWidth(), 
				growth_record_01.getHeight());
		
		homeworkPoint = new Point(growth_record_03.getWidth(), 
				growth_record_01.getHeight() + growth_record_03.getHeight());
		
		weikePoint = new Point(growth_record_05.getWidth(), 
				growth_record_01.getHeight() + growth_record_03.getHeight() + growth_record_05.getHeight());
		
		actionPoint = new Point(growth_record_07.getWidth(), 
				growth_record_01.getHeight() + growth_record_03.getHeight() + growth_record_05.getHeight() + growth_record_07.getHeight());
		
		tweetPoint = new Point(growth_record_09.getWidth(), 
				growth_record_01.getHeight() + growth_record_03.getHeight() + growth_record_05.getHeight() + growth_record_07.getHeight() + growth_record_09.getHeight());
	}
	
	/**
	 * Builds a 100 by 100 square centred on the exam anchor, shifted by the current drawOffX, and
	 * reports whether a 1 by 1 rectangle at the touch point overlaps it.
	 */
	private boolean isInExamZone(float x, float y) {
		RectF rect = new RectF(drawOffX + examPoint.x - 50, examPoint.y - 50, 
						drawOffX + examPoint.x + 50, examPoint.y + 50);
		return rect.intersect(x, y, x + 1, y + 1);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so the text box is centred vertically on the anchor; e.g. top -30 and
		// bottom 8 give 19 - 8 = 11, so the glyph box spans anchor y - 19 to anchor y + 19.
		textOffY =  (fm.bottom - fm.top) / 2f - fm.bottom;
		// Centres the stack on the footer's width; e.g. view width 1080 and footer width 900 give
		// an offset of 90.
		drawOffX = (width - growth_record_11.getWidth()) / 2;
		
		//draw
		canvas.drawBitmap(growth_record_01, drawOffX, examPoint.y - growth_record_01.getHeight(), null);
		// The right image starts at the left image's right edge, and its top is placed at the row
		// bottom minus its own height, so both images in a row share the same bottom line.
		canvas.drawBitmap(growth_record_02, drawOffX + examPoint.x, examPoint.y - growth_record_02.getHeight(), null);
		
		canvas.drawBitmap(growth_record_03, drawOffX, homeworkPoint.y - growth_record_03.getHeight(), null);
		canvas.drawBitmap(growth_record_04, drawOffX + homeworkPoint.x, homeworkPoint.y - growth_record_04.getHeight(), null);
		
		canvas.drawBitmap(growth_record_05, drawOffX, weikePoint.y - growth_record_05.getHeight(), null);
		canvas.drawBitmap(growth_record_06, drawOffX + weikePoint.x, weikePoint.y - growth_record_06.getHeight(), null);
		
		canvas.drawBitmap(growth_record_07, drawOffX, actionPoint.y - growth_record_07.getHeight(), null);
		canvas.drawBitmap(growth_record_08, drawOffX + actionPoint.x, actionPoint.y - growth_record_08.getHeight(), null);
		
		canvas.drawBitmap(growth_record_09, drawOffX, tweetPoint.y - growth_record_09.getHeight(), null);
		canvas.drawBitmap(growth_record_10, drawOffX + tweetPoint.x, tweetPoint.y - growth_record_10.getHeight(), null);
		
		// The footer hangs from the bottom of the last row rather than ending there.
		canvas.drawBitmap(growth_record_11, drawOffX, tweetPoint.y, null);
		
		
		// Each string is drawn at its anchor, which is the row's bottom seam, vertically centred
		// by textOffY.
		canvas.drawText(examText, drawOffX + examPoint.x, examPoint.y + textOffY,textPaint);
		canvas.drawText(homeworkText, drawOffX + homeworkPoint.x, homeworkPoint.y + textOffY,textPaint);
		canvas.drawText(weikeText, drawOffX + weikePoint.x, weikePoint.y + textOffY,textPaint);
		canvas.drawText(actionText, drawOffX + actionPoint.x, actionPoint.y + textOffY,textPaint);
		canvas.drawText(tweetText, drawOffX + tweetPoint.x, tweetPoint.y + textOffY,textPaint);
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cached here because onDraw needs the laid-out width.
		width = getWidth();
		height = getHeight();
	}

	/**
	 * AT_MOST and EXACTLY both return the spec size unchanged; only UNSPECIFIED falls through to a
	 * fixed 600 pixels.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST) {
			// Wrap_content
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			// Match_parent
			result = specSize;
		}else{
			result = 600;
		}
		return result;
	}

	/**
	 * Same rule as measureHeight: the spec size when bounded, otherwise 600 pixels.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST) {
			// Wrap_content
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			// Match_parent
			result = specSize;
		}else{
			result = 600;
		}
		return result;
	}
}
