package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Expandable list with the pull-to-refresh header and load-more footer of RefreshListView:
 * pulling the top down past the header's height and releasing calls refreshingData, coming to
 * rest on the last row or tapping the footer calls loadMoreData. The caller ends a refresh with
 * refreshingDataComplete and a page load with loadMoreDataComplete, and takes the footer away with
 * removeFooterView() when it has no paging.
 */
public class RefreshExpListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnTaskDoingListener {
        void refreshingData(RefreshExpListView view);

        void loadMoreData(RefreshExpListView view);
    }

    private RefreshListView.RefreshHeader headerView;
    private RefreshListView.RefreshFooter footerView;
    private boolean footerAdded;

    private OnTaskDoingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    private float startY = -1;
    private boolean pulling;
    private int totalItemCount;

    public RefreshExpListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerView = new RefreshListView.RefreshHeader(context);
        addHeaderView(headerView, null, false);
        footerView = new RefreshListView.RefreshFooter(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        footerAdded = true;
        super.setOnScrollListener(this);
    }

    public void setOnTaskDoingListener(OnTaskDoingListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the header in its refreshing state, for a load the caller starts itself.
     */
    public void showHeaderView() {
        pullRefreshEnabled = true;
        refreshing = true;
        headerView.setState(RefreshListView.RefreshHeader.STATE_REFRESHING);
        headerView.setVisibleHeight(headerView.getContentHeight());
    }

    /**
     * Hides the header and turns pull-to-refresh off.
     */
    public void hideHeaderView() {
        pullRefreshEnabled = false;
        refreshing = false;
        headerView.setState(RefreshListView.RefreshHeader.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    /**
     * Ends a refresh: the header returns to normal and is hidden.
     */
    public void refreshingDataComplete() {
        refreshing = false;
        headerView.setState(RefreshListView.RefreshHeader.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    /**
     * Ends a page load: the footer returns to normal.
     */
    public void loadMoreDataComplete() {
        loadingMore = false;
        footerView.setState(RefreshListView.RefreshFooter.STATE_NORMAL);
    }

    /**
     * Takes the load-more footer away.
     */
    public void removeFooterView() {
        if (footerAdded) {
            super.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    private void startLoadMore() {
        if (!footerAdded || loadingMore || refreshing || listener == null)
            return;
        loadingMore = true;
        footerView.setState(RefreshListView.RefreshFooter.STATE_LOADING);
        listener.loadMoreData(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (startY == -1)
                    startY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0) {
                    float offset = (ev.getRawY() - startY) / RefreshListView.PULL_RATIO;
                    if (offset > 0 || pulling) {
                        pulling = true;
                        headerView.setVisibleHeight((int) Math.max(0, offset));
                        headerView.setState(headerView.getVisibleHeight() >= headerView.getContentHeight()
                                ? RefreshListView.RefreshHeader.STATE_READY
                                : RefreshListView.RefreshHeader.STATE_PULL);
                        setSelection(0);
                        if (offset > 0)
                            return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (pulling) {
                    pulling = false;
                    if (!refreshing && ev.getAction() == MotionEvent.ACTION_UP
                            && headerView.getState() == RefreshListView.RefreshHeader.STATE_READY) {
                        refreshing = true;
                        headerView.setState(RefreshListView.RefreshHeader.STATE_REFRESHING);
                        headerView.setVisibleHeight(headerView.getContentHeight());
                        if (listener != null)
                            listener.refreshingData(this);
                    } else if (!refreshing) {
                        headerView.setState(RefreshListView.RefreshHeader.STATE_NORMAL);
                        headerView.setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && totalItemCount > 0
                && getLastVisiblePosition() >= totalItemCount - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }
}
