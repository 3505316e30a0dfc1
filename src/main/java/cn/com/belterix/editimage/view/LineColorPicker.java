/*
 * A horizontal picker view whose progress runs from mMin to mMax in 13 sections, paired with a
 * floating bubble drawn in the palette color for the current section. Construction parses the
 * palette, loads the track bitmap whose height sets the thumb radius and so the view height, and
 * creates the bubble. onMeasure derives the track ends and the per-section spacing, then
 * locatePositionOnScreen turns those and mProgress into screen coordinates for the bubble.
 * onSizeChanged scales the background to the content width while keeping the bitmap's aspect
 * ratio.
 */
package cn.com.belterix.editimage.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.editimage.utils.BubbleUtils;

/**
 * 美化图片 - 贴图 - 画笔 进度条
 */
public class LineColorPicker extends View {

    //拖拽内容参考MaterialEditText内的拖拽 与滑动isDragging
    private BubbleView mBubbleView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    //数据
    private float mProgress;// 进度值
    private float mMin = 0;//最小值
    private float mMax = 65;//最大值
    /**
     * Value span, 65 with the defaults; progress is divided by it to get a fraction of the track.
     */
    private float mDelta = mMax - mMin;
    //无像素实际 圆点距离屏幕左
    private float mBubbleCenterRawSolidX;
    //无像素实际 圆点距离屏幕左
    private float mBubbleCenterRawX;
    //无像素实际 圆点距离屏幕上
    private float mBubbleCenterRawSolidY;

    //数值内容
    private float mTrackLength;//轨道长度,进度条长度
    private float mRight;
    private float mLeft;//水平方向进度条左右距离
    /**
     * Matches the 13 palette entries, so each section of mSectionValue (65 / 13 = 5) maps to one
     * color.
     */
    private int mSectionCount = 13;//分多少段,段数
    private float mSectionOffset;//每一段之间的偏移量
    private float mSectionValue;//每段代表的值
    private int bgWidth,bgHeight;//设置View宽高

    //bitmap内容
    private Bitmap bgBitmap;//测量图片大小
    private Matrix shaderMatrix = new Matrix();
    private float radio;//比例

    /**
     * Reusable buffer for getLocationOnScreen: index 0 receives x, index 1 receives y.
     */
    private int[] mPoint = new int[2];

    //自定义View宽只会占满，高可调
    private int mThumbRadiusOnDragging;//拖动半径
    /**
     * Extra height below the thumb area, added in onMeasure.
     */
    private int spaceHeight = UIhelper.dpToPx(20);

    //线条颜色
    private Paint paint;
    private int cellSize;//每格的大小
    private Rect rect = new Rect();//内轮廓大小
    private RectF rectF = new RectF(0, 0, 0, 0);//外轮廓大小

    private boolean isDragging = false;//是否拖拽

    private int mBubbleRadius = UIhelper.dpToPx(14);
    private int mBubbleColor;

    /**
     * One entry per section; BubbleView.setProgress indexes it by progress / 5.
     */
    String[] pallete = {"#ffffff", "#fb3008", "#ffba4a", "#fde718", "#c0ff2d", "#04b109", "#23d6ed", "#0f7fff", "#0036cc", "#435D6D", "#9759fc", "#ff91fb", "#ff6793"};
    int[] colors = new int[pallete.length];

    private int coursorWidth = UIhelper.dpToPx(10);


    public LineColorPicker(Context context) {
        this(context, null);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Parsed once into ints; Color.parseColor throws on a malformed string.
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(pallete[i]);
        }

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line_color);
        // Example: a 12-pixel-high bitmap gives a 24-pixel radius and, in onMeasure, a height of
        // 48 pixels plus 20dp.
        mThumbRadiusOnDragging = bgBitmap.getHeight() * 2;//拖动半径
        // Width-to-height ratio, reused in onSizeChanged to keep the bitmap's proportions.
        radio = (float) bgBitmap.getWidth() / bgBitmap.getHeight();

        mSectionValue = mDelta / mSectionCount;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mBubbleView = new BubbleView(context);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed from the thumb radius and ignores heightMeasureSpec; width is resolved
        // from the suggested minimum against widthMeasureSpec.
        int height = mThumbRadiusOnDragging * 2 + spaceHeight;
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
        // The track is inset by padding plus one thumb radius per side so the thumb fits at both
        // ends. Example: width 1000, no padding and radius 24 give mLeft 24, mRight 976, a track
        // of 952 and a section offset of about 73.2.
        mLeft = getPaddingLeft() + mThumbRadiusOnDragging;
        mRight = getMeasuredWidth() - getPaddingRight() - mThumbRadiusOnDragging;
        mTrackLength = mRight - mLeft;
        mSectionOffset = mTrackLength * 1.0f / mSectionCount;
        // Runs on every measure so the bubble coordinates follow layout changes.
        locatePositionOnScreen();
    }

    /**
     * 获取当前坐标位于屏幕的位置
     */
    private void locatePositionOnScreen() {
        getLocationOnScreen(mPoint);
        // Shifts left by half the bubble width so the bubble's center, not its edge, sits over the
        // track start.
        mBubbleCenterRawSolidX = mPoint[0] + mLeft - mBubbleView.getMeasuredWidth() / 2.0f;
        // Adds the progress fraction of the track; for example progress 32.5 of a span of 65 moves
        // it half the track length.
        mBubbleCenterRawX = mBubbleCenterRawSolidX + (mTrackLength * (mProgress - mMin) / mDelta);
        // Places the bubble its own height plus 24dp above the view's top edge, and 4dp lower on
        // MIUI.
        mBubbleCenterRawSolidY = mPoint[1] - mBubbleView.getMeasuredHeight();
        mBubbleCenterRawSolidY -= dp2px(24);
        if (BubbleUtils.isMIUI()) {
            mBubbleCenterRawSolidY += dp2px(4);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bgWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Example: a content width of 900 with radio 10 gives bgHeight 90.
        bgHeight = (int) (bgWidth / radio);

    }

    private void move(float x) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims each touch sequence for this view, so its later events keep
        // arriving here.
        return true;
    }

    /**
     * Uses the system display metrics, not this view's own resources.
     */
    int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    private class BubbleView extends View {

        private Path mBubblePath;
        private Paint mBubblePaint = new Paint();
        private RectF mBubbleRectF;
        private Rect mRect;

        BubbleView(Context context) {
            this(context, null);
        }

        BubbleView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            mBubblePaint.setAntiAlias(true);
            mBubblePath = new Path();
            mBubbleRectF = new RectF();
            mRect = new Rect();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A square of three bubble radii; the circle of diameter 2r sits centered at the top,
            // leaving r below it for the tail.
            setMeasuredDimension(mBubbleRadius * 3, mBubbleRadius * 3);
            mBubbleRectF.set(getMeasuredWidth() / 2f - mBubbleRadius, 0,
                    getMeasuredWidth() / 2f + mBubbleRadius, mBubbleRadius * 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            mBubblePath.reset();
            float bubbleBottomX = getMeasuredWidth() / 2f;
            // The tail tip is a third of a radius above the bottom edge.
            float bubbleBottomY = getMeasuredHeight() - mBubbleRadius / 3f;
            mBubblePath.moveTo(bubbleBottomX, bubbleBottomY);
            // With the circle centered at (w/2, r), this x and y = 1.5r give the circle's point at
            // 150 degrees, where the arc below starts.
            float leftControlPointX = (float) (getMeasuredWidth() / 2f - Math.sqrt(3) / 2 * mBubbleRadius);
            float controlPointY = mBubbleRadius * 3 / 2f;
            // The control point is pulled 2dp outward and up, bowing the left edge of the tail.
            mBubblePath.quadTo(leftControlPointX - dp2px(2), controlPointY - dp2px(2),
                    leftControlPointX, controlPointY);
            // Sweeps 240 degrees clockwise from 150 to 30, ending at the mirror point (w/2 +
            // sqrt(3)/2 r, 1.5r) and leaving the lower 120 degrees open for the tail.
            mBubblePath.arcTo(mBubbleRectF, 150, 240);
            float rightControlPointX = (float) (getMeasuredWidth() / 2f + Math.sqrt(3) / 2 * mBubbleRadius);
            mBubblePath.quadTo(rightControlPointX + dp2px(2),
                    controlPointY - dp2px(2), bubbleBottomX, bubbleBottomY);

            mBubblePath.close();

            mBubblePaint.setColor(mBubbleColor);
            canvas.drawPath(mBubblePath, mBubblePaint);
        }

        /**
         * 设置当前进度
         *
         * @param progress 当前进度
         */
        void setProgress(int progress) {
            // Values above mMax are ignored and keep the previous color.
            if (progress > mMax) {
                return;
            }
            // Each 5 units selects the next palette entry: progress 5 maps to index 0 and 65 to
            // index 12.
            mBubbleColor = Color.parseColor(pallete[(progress / 5) - 1]);
            invalidate();
        }
    }
}
