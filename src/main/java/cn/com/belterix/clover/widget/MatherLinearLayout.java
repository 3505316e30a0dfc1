package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MatherLinearLayout extends LinearLayout {

    private onMatcherClickListener l;

    private Rect tempRect = new Rect();

    public MatherLinearLayout(Context context) {
        super(context);
    }

    public MatherLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMatcherClickListener(
            onMatcherClickListener l) {
        this.l = l;
    }

    /**
     * A touch on a child reports that child to the listener and then dispatches normally. This
     * happens for every event in the gesture, so one tap can report the same child several times.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.getHitRect(tempRect);
            if (tempRect.contains(x, y)) {
                if (l != null)
                    l.onClick(v);
                return super.dispatchTouchEvent(ev);
            }
        }
        // A down outside all children skips child dispatch and goes straight to this layout's own
        // handling. Later events of a gesture dispatch normally so a touched child still ends.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN)
            return super.dispatchTouchEvent(ev);
        return onTouchEvent(ev);
    }

    public interface onMatcherClickListener {
        /**
         * 如果触碰到子view，回调当前被点击的view
         *
         * @param v
         */
        void onClick(View v);
    }

}
