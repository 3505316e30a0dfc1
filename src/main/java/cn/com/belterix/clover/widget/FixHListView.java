package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that grows with its rows up to a fixed height and scrolls beyond it.
 */
public class FixHListView extends ListView {

    private int fixHeight;

    public FixHListView(Context context) {
        super(context);
    }

    public FixHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Largest height of the list, in pixels; 0 leaves the height to the layout.
     */
    public void setFixHeight(int fixHeight) {
        this.fixHeight = fixHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixHeight > 0) {
            int specSize = MeasureSpec.getSize(heightMeasureSpec);
            int maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? fixHeight : Math.min(fixHeight, specSize);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
