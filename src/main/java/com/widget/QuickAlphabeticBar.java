package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

/**
 * Vertical letter index beside a contact list. Touching or sliding over a letter scrolls the list
 * to the first row of that letter (from the index given by setAlphaIndexer) and reports the letter
 * to the OnLetterListener; lifting the finger reports the release. The top entry stands for the
 * head of the list and is reported as an empty letter.
 */
public class QuickAlphabeticBar extends View {

    public interface OnLetterListener {
        void onLetterPressed(String letter);

        void onLetterReleased(String letter);
    }

    /**
     * Drawn labels; LETTERS[0] is the "top of list" entry.
     */
    private static final String[] LETTERS = { "\u2191", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private static final int TEXT_COLOR = 0xff666666;
    private static final int TEXT_COLOR_PRESSED = 0xff2fb760;
    private static final int BACKGROUND_PRESSED = 0x33000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;

    private ListView mListView;
    private Map<String, Integer> mAlphaIndexer;
    private OnLetterListener mListener;

    /**
     * Index into LETTERS under the finger, or -1 when the bar is not touched.
     */
    private int mChoose = -1;

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * List scrolled by the bar. Header rows of the list are skipped, so index 0 is its first
     * data row.
     */
    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    /**
     * Maps an upper-case first letter to the position of its first row, e.g. {A=0, B=2}.
     */
    public void setAlphaIndexer(Map<String, Integer> alphaIndexer) {
        this.mAlphaIndexer = alphaIndexer;
    }

    public void setOnLetterListener(OnLetterListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0 || width == 0)
            return;
        if (mChoose != -1) {
            canvas.drawColor(BACKGROUND_PRESSED);
        }
        float slot = (float) height / LETTERS.length;
        mPaint.setTextSize(Math.min(mMaxTextSize, slot * 0.8f));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Baseline that centres the text vertically in its slot.
        float offset = (slot - fm.bottom - fm.top) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? TEXT_COLOR_PRESSED : TEXT_COLOR);
            canvas.drawText(LETTERS[i], width / 2f, slot * i + offset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        if (height == 0)
            return false;
        int index = (int) (event.getY() / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose) {
                    mChoose = index;
                    String letter = letterAt(index);
                    scrollTo(letter);
                    if (mListener != null)
                        mListener.onLetterPressed(letter);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                String letter = mChoose == -1 ? letterAt(index) : letterAt(mChoose);
                mChoose = -1;
                if (mListener != null)
                    mListener.onLetterReleased(letter);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The "top of list" entry is the empty letter.
     */
    private String letterAt(int index) {
        return index == 0 ? "" : LETTERS[index];
    }

    /**
     * Scrolls to the first row of letter; a letter without rows goes to the next letter that has
     * some, or to the last letter before it when none follows. The empty letter goes to the top.
     */
    private void scrollTo(String letter) {
        if (mListView == null)
            return;
        int headers = mListView.getHeaderViewsCount();
        if (letter.length() == 0) {
            mListView.setSelection(0);
            return;
        }
        if (mAlphaIndexer == null || mAlphaIndexer.isEmpty())
            return;
        int start = indexOf(letter);
        for (int i = start; i < LETTERS.length; i++) {
            Integer position = mAlphaIndexer.get(LETTERS[i]);
            if (position != null) {
                mListView.setSelection(position + headers);
                return;
            }
        }
        for (int i = start - 1; i > 0; i--) {
            Integer position = mAlphaIndexer.get(LETTERS[i]);
            if (position != null) {
                mListView.setSelection(position + headers);
                return;
            }
        }
    }

    private int indexOf(String letter) {
        for (int i = 1; i < LETTERS.length; i++) {
            if (LETTERS[i].equals(letter))
                return i;
        }
        return LETTERS.length - 1;
    }
}
