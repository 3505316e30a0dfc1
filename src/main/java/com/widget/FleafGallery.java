/*
 * Lays out a horizontal strip of tabs whose last child is a cursor view that slides under the
 * selected tab. onMeasure collects the tab views once, sums their widths into its own layout width
 * and sizes the cursor to match the first tab. onLayout places the tabs from left to right and
 * attaches their click listeners. A click reports the position to the listener, then
 * getCursorAnimation builds a TranslateAnimation and updates currIndex, and the animation is
 * posted to the cursor. All offsets are measured from the cursor's own layout position.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.com.belterix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FleafGallery extends RelativeLayout {
    
    public interface OnItemSelectdListener {
        
        void onItemSelected(int position);
    }

    /**
     * Filled once, on the first measure pass, with the non-cursor children that were visible at
     * that moment; later visibility changes add or remove no entries.
     */
    private List<View>      vSons;

    private int             mWidth;

    private int             mElementCount    = 0;

    /**
     * Gap in pixels between tabs; it is also part of each cursor step.
     */
    private int             mInterval        = 10;
    
    private int selectedIndex = 0;
    
    private View vCursor;
    
    private Animation anim;
    
    /**
     * Cursor step in pixels, equal to the first tab's width plus mInterval, set in onMeasure.
     */
    private int one;
    
    private int zero = 0;
    
    private OnItemSelectdListener onItemSelectdListener;
    
    /**
     * Tab the cursor last moved to; only getCursorAnimation changes it.
     */
    private int currIndex = 0;


    public FleafGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrIndex() {
        return currIndex;
    }
    
    private Runnable cursorRunnable = new Runnable(){
        @Override
        public void run() {
            playAnimation();
        }
    };
    
    private void playAnimation() {
        vCursor.startAnimation(anim);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(vSons == null) {
            vSons = new ArrayList<View>();
            // the last child is the cursor
            for(int i = 0; i < getChildCount() - 1; i++) {
                if(getChildAt(i).getVisibility() == View.VISIBLE)
                    vSons.add(getChildAt(i));
            }
        }
        
        // Counts the entries still visible; measuring and layout then use the first mElementCount
        // entries of vSons.
        mElementCount = 0;
        
        for(View v : vSons) {
            if(v.getVisibility() == View.VISIBLE)
                mElementCount ++;
        }
        
        mWidth = 0;
        // calculate the sons' width
        for (int i = 0; i < mElementCount; i++) {
            View child = vSons.get(i);
            mWidth += child.getMeasuredWidth() + mInterval;
        }
        // Example: three 100 px tabs, mInterval 10 and no padding give 3 * 110 - 10 = 320 px. The
        // value is written into the layout params, where the parent reads it when it next measures
        // this view.
        mWidth = mWidth - mInterval + getPaddingLeft() + getPaddingRight();
        
        getLayoutParams().width = mWidth;
        
        // With a step of one, tab i is reached at i * one from the start; this matches onLayout's
        // positions when every tab has the first tab's width.
        vCursor = getChildAt(getChildCount() - 1);
        View firstView = vSons.get(0);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) vCursor.getLayoutParams();
        p.width = firstView.getMeasuredWidth();
        one = p.width + mInterval;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < mElementCount; i++) {
            View child = vSons.get(i);
            // The first tab starts at the left padding, and each later tab starts mInterval to the
            // right of the previous tab's right edge; all tabs sit at the top padding.
            if (i == 0) {
                int left = getPaddingLeft();
                int top = getPaddingTop();
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
            } else {
                View prevView = vSons.get(i-1);
                int left = prevView.getRight() + mInterval;
                int top = getPaddingTop();
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
            }
        }
        
        for (int i = 0; i < mElementCount; i++) {
            final View child = vSons.get(i);
            // Listeners are set again on every layout pass, replacing the earlier ones.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The listener is told about every click, even on the tab already
                        // selected, but the cursor moves only when the selection changes.
                        selectedIndex = vSons.indexOf(child);
                        if(onItemSelectdListener != null)
                            onItemSelectdListener.onItemSelected(selectedIndex);
                    if(currIndex != selectedIndex) {
                        anim = getCursorAnimation(selectedIndex);
                        post(cursorRunnable);
                    }
                }
            });
        }
    }
    
    /**
     * Tabs 0 to 2, with current index 0 to 3, have a listed move; any other pair moves by whole
     * cursor steps from the current tab to the selected one.
     */
    private Animation getCursorAnimation(int selectedIndex) {
        LogUtils.d("selectedIndex "+selectedIndex);
        LogUtils.d("currIndex "+currIndex);
        // Every listed pair gives the same offsets as the fallback formula one * currIndex to one
        // * selectedIndex. For example, with one = 110, moving from tab 3 to tab 1 slides from 330
        // to 110 px.
        Animation animation = null;
        final int two = one * 2;
        final int three = one * 3;
        switch (selectedIndex) {
        case 0:
            if (currIndex == 1) {
                animation = new TranslateAnimation(one, 0, 0, 0);
            } else if (currIndex == 2) {
                animation = new TranslateAnimation(two, 0, 0, 0);
            } else if (currIndex == 3) {
                animation = new TranslateAnimation(three, 0, 0, 0);
            }
            break;
        case 1:
            if (currIndex == 0) {
                animation = new TranslateAnimation(zero, one, 0, 0);
            } else if (currIndex == 2) {
                animation = new TranslateAnimation(two, one, 0, 0);
            } else if (currIndex == 3) {
                animation = new TranslateAnimation(three, one, 0, 0);
            }
            break;
        case 2:
            if (currIndex == 0) {
                animation = new TranslateAnimation(zero, two, 0, 0);
            } else if (currIndex == 1) {
                animation = new TranslateAnimation(one, two, 0, 0);
            } else if (currIndex == 3) {
                animation = new TranslateAnimation(three, two, 0, 0);
            }
            break;
        default:
            break;
        }
        if (animation == null) {
            // Example: with one = 110, moving from tab 1 to tab 4 slides from 110 to 440 px.
            animation = new TranslateAnimation(one * currIndex, one * selectedIndex, 0, 0);
        }

        // currIndex is updated before the animation runs, so a second click within the 150 ms
        // starts from the new tab's offset.
        currIndex = selectedIndex;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(150);
        return animation;
    }
    
    public void setOnItemSelectdListener(OnItemSelectdListener onItemSelectdListener) {
        this.onItemSelectdListener = onItemSelectdListener;
    }
}
