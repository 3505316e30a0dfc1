package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Vertical container around a grid (or any list) declared inside it, adding a pull-to-refresh
 * header above and a load-more footer below. Pulling the grid's top down past the header and
 * releasing, or headerRefreshing(), calls the OnHeaderRefreshListener; pulling its end up, or
 * showFootView(), calls the OnFooterRefreshListener while pull-load is on. Setting the footer
 * listener turns pull-load on, disPullLoad turns it off.
 */
public class PullToRefreshGridView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshGridView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshGridView view);
    }

    private RefreshListView.RefreshHeader headerView;
    private RefreshListView.RefreshFooter footerView;
    private AbsListView adapterView;

    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterRefreshListener footerRefreshListener;
    private boolean pullLoadEnabled;
    private boolean headerRefreshing;
    private boolean footerRefreshing;

    private float lastY;
    private boolean pullingHeader;
    private final int touchSlop;

    public PullToRefreshGridView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        headerView = new RefreshListView.RefreshHeader(context);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView = new RefreshListView.RefreshFooter(context);
        footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFootView();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachRefreshViews();
    }

    private void attachRefreshViews() {
        if (headerView.getParent() != null)
            return;
        addView(headerView, 0);
        addView(footerView);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                adapterView = (AbsListView) child;
                break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachRefreshViews();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    /**
     * Sets the load-more listener and turns pull-load on.
     */
    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerRefreshListener = listener;
        pullLoadEnabled = true;
    }

    /**
     * Shows the refreshing header and calls the header listener.
     */
    public void headerRefreshing() {
        headerRefreshing = true;
        headerView.setState(RefreshListView.RefreshHeader.STATE_REFRESHING);
        headerView.setVisibleHeight(headerView.getContentHeight());
        if (headerRefreshListener != null)
            headerRefreshListener.onHeaderRefresh(this);
    }

    /**
     * Ends a refresh and hides the header.
     */
    public void onHeaderRefreshComplete() {
        headerRefreshing = false;
        headerView.setState(RefreshListView.RefreshHeader.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    /**
     * Shows the loading footer and asks for the next page, unless pull-load is off or a page is
     * already being loaded.
     */
    public void showFootView() {
        if (!pullLoadEnabled || footerRefreshing || footerRefreshListener == null)
            return;
        footerRefreshing = true;
        footerView.setVisibility(View.VISIBLE);
        footerView.setState(RefreshListView.RefreshFooter.STATE_LOADING);
        footerRefreshListener.onFooterRefresh(this);
    }

    /**
     * Ends a page load and hides the footer.
     */
    public void stopLoadMore() {
        footerRefreshing = false;
        footerView.setVisibility(View.GONE);
        footerView.setState(RefreshListView.RefreshFooter.STATE_NORMAL);
    }

    /**
     * Marks a page load as failed; the footer stays, offering a retry.
     */
    public void onLoadMoreFailed() {
        footerRefreshing = false;
        footerView.setState(RefreshListView.RefreshFooter.STATE_FAILED);
    }

    /**
     * Turns pull-load off and hides the footer.
     */
    public void disPullLoad() {
        pullLoadEnabled = false;
        footerRefreshing = false;
        footerView.setVisibility(View.GONE);
    }

    private boolean isAdapterViewAtTop() {
        if (adapterView == null)
            return true;
        if (adapterView.getCount() == 0 || adapterView.getChildCount() == 0)
            return true;
        View first = adapterView.getChildAt(0);
        return adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= adapterView.getPaddingTop();
    }

    private boolean isAdapterViewAtBottom() {
        if (adapterView == null || adapterView.getChildCount() == 0)
            return false;
        View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
        return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
                && last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullingHeader = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getRawY() - lastY;
                if (headerRefreshing)
                    break;
                if (dy > touchSlop && isAdapterViewAtTop()) {
                    pullingHeader = true;
                    lastY = ev.getRawY();
                    return true;
                }
                if (dy < -touchSlop && isAdapterViewAtBottom() && pullLoadEnabled) {
                    showFootView();
                }
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullingHeader)
            return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float offset = (ev.getRawY() - lastY) / RefreshListView.PULL_RATIO;
                headerView.setVisibleHeight((int) Math.max(0, offset));
                headerView.setState(headerView.getVisibleHeight() >= headerView.getContentHeight()
                        ? RefreshListView.RefreshHeader.STATE_READY
                        : RefreshListView.RefreshHeader.STATE_PULL);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullingHeader = false;
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && headerView.getState() == RefreshListView.RefreshHeader.STATE_READY) {
                    headerRefreshing();
                } else {
                    headerView.setState(RefreshListView.RefreshHeader.STATE_NORMAL);
                    headerView.setVisibleHeight(0);
                }
                return true;
        }
        return true;
    }
}
