package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Course list shown at full height inside a scrolling page, with a footer arrow that expands a
 * shortened list and collapses it again; each tap is reported to the OnExpandListener
 * (true: expand). After its rows change, measureListHeight sets the height to fit all rows.
 */
public class CourseListView extends ListView {

    private FrameLayout footerView;
    private ImageView arrowView;
    private onExpandListener expandListener;

    public interface onExpandListener {
        void onExpand(boolean b);
    }

    public CourseListView(Context context) {
        super(context);
        init(context);
    }

    public CourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        footerView = new FrameLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        arrowView = new ImageView(context);
        arrowView.setPadding(padding, padding, padding, padding);
        arrowView.setImageResource(android.R.drawable.arrow_down_float);
        footerView.addView(arrowView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = !v.isSelected();
                setExpanded(expand);
                if (expandListener != null)
                    expandListener.onExpand(expand);
            }
        });
        footerView.setVisibility(View.GONE);
    }

    private void setExpanded(boolean expanded) {
        arrowView.setSelected(expanded);
        arrowView.setImageResource(expanded ? android.R.drawable.arrow_up_float
                : android.R.drawable.arrow_down_float);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getFooterViewsCount() == 0)
            addFooterView(footerView, null, false);
        super.setAdapter(adapter);
    }

    public void setOnExpandListener(onExpandListener listener) {
        this.expandListener = listener;
        if (listener == null)
            setExpanded(false);
    }

    /**
     * Shows or hides the expand arrow under the rows.
     */
    public void setFooterVisibility(int visibility) {
        footerView.setVisibility(visibility);
        if (visibility != View.VISIBLE)
            setExpanded(false);
    }

    /**
     * Sets the list's height to that of all its rows, footer and dividers, so nothing scrolls
     * inside it.
     */
    public void measureListHeight() {
        ListAdapter adapter = getAdapter();
        if (adapter == null)
            return;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, this);
            if (item.getVisibility() == View.GONE)
                continue;
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        if (count > 1)
            totalHeight += getDividerHeight() * (count - 1);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = totalHeight + getPaddingTop() + getPaddingBottom();
            setLayoutParams(params);
        }
    }
}
