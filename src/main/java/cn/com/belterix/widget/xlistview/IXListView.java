package cn.com.belterix.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * List with pull-to-refresh and load-more. Pulling the top down past the header's height and
 * releasing refreshes (IXListViewRefreshListener.onRefresh); startRefresh does the same from
 * code. Reaching the end and coming to rest, pulling the end up, or tapping the footer loads the
 * next page (IXListViewLoadMore.onLoadMore). The caller ends a refresh with stopRefresh and a
 * page load with stopLoadMore, or marks it failed with setLoadFailed (the footer then offers a
 * retry). disablePullLoad hides the footer, e.g. once a short page shows there is no more.
 */
public class IXListView extends ListView implements AbsListView.OnScrollListener {

    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** Pull-up distance past the end, in pixels, that loads more on release. */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /** The header or footer moves this much slower than the finger. */
    private static final float OFFSET_RADIO = 1.8f;

    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private OnScrollListener mScrollListener;

    private IXListViewRefreshListener mRefreshListener;
    private IXListViewLoadMore mLoadMoreListener;

    private IXListViewHeader mHeaderView;
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = false;
    private boolean mPullRefreshing = false;

    private IXListViewFooter mFooterView;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;

    private int mTotalItemCount;

    public IXListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public IXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public IXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The list listens to its own scrolling; setOnScrollListener only keeps the caller's
        // listener, which is called on from here.
        super.setOnScrollListener(this);

        mHeaderView = new IXListViewHeader(context);
        measureHeaderHeight();
        // The header is hidden until a pull or a refresh shows it.
        mHeaderView.setVisiableHeight(0);
        addHeaderView(mHeaderView);

        mFooterView = new IXListViewFooter(context);
        mFooterView.hide();
    }

    private void measureHeaderHeight() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(spec, spec);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after every header and before the rows are shown.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * Turns pull-to-refresh on; the listener is called for every refresh.
     */
    public void setPullRefreshEnable(IXListViewRefreshListener listener) {
        mRefreshListener = listener;
        mEnablePullRefresh = true;
    }

    /**
     * Turns pull-to-refresh off and ends a refresh still showing.
     */
    public void disablePullRefreash() {
        mEnablePullRefresh = false;
        if (mPullRefreshing)
            stopRefresh();
        else
            resetHeaderHeight();
    }

    /**
     * Turns load-more on and shows the footer; the listener is called for every page.
     */
    public void setPullLoadEnable(IXListViewLoadMore listener) {
        mLoadMoreListener = listener;
        if (!mEnablePullLoad) {
            mEnablePullLoad = true;
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(IXListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * Turns load-more off and hides the footer.
     */
    public void disablePullLoad() {
        mEnablePullLoad = false;
        mPullLoading = false;
        mFooterView.hide();
        mFooterView.setOnClickListener(null);
    }

    /**
     * Shows the refreshing header and calls the refresh listener, as a released pull would; does
     * nothing while a refresh is already running.
     */
    public void startRefresh() {
        if (mPullRefreshing)
            return;
        mPullRefreshing = true;
        mHeaderView.setState(IXListViewHeader.STATE_REFRESHING);
        if (mHeaderViewHeight > 0)
            mHeaderView.setVisiableHeight(mHeaderViewHeight);
        setSelection(0);
        if (mRefreshListener != null)
            mRefreshListener.onRefresh();
    }

    /**
     * Keeps the header hidden at start: the list does not open with a refreshing header unless a
     * refresh is running.
     */
    public void NotRefreshAtBegin() {
        if (!mPullRefreshing) {
            mHeaderView.setState(IXListViewHeader.STATE_NORMAL);
            mHeaderView.setVisiableHeight(0);
        }
    }

    /**
     * Ends a refresh: the header returns to normal and slides away.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(IXListViewHeader.STATE_NORMAL);
        }
        resetHeaderHeight();
    }

    /**
     * Ends a page load; the footer offers more again.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(IXListViewFooter.STATE_NORMAL);
        }
        resetFooterHeight();
    }

    /**
     * Marks the page being loaded as failed: the footer shows the failure and a tap on it tries
     * again.
     */
    public void setLoadFailed() {
        if (mPullLoading) {
            mPullLoading = false;
            if (mEnablePullLoad)
                mFooterView.setState(IXListViewFooter.STATE_FAILED);
        }
    }

    public boolean isRefreashing() {
        return mPullRefreshing;
    }

    /**
     * Full height of the refresh header.
     */
    public int getHeaderHeight() {
        if (mHeaderViewHeight <= 0)
            measureHeaderHeight();
        return mHeaderViewHeight;
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof IXScrollListener) {
            ((IXScrollListener) mScrollListener).onXScrolling(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(IXListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(IXListViewHeader.STATE_NORMAL);
            }
        }
        setSelection(0);
    }

    /**
     * Slides the header to its full height while refreshing, otherwise away.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) {
            // Not laid out yet, or already hidden: hide it at once.
            if (!mPullRefreshing)
                mHeaderView.setVisiableHeight(0);
            return;
        }
        if (mPullRefreshing && height <= mHeaderViewHeight)
            return;
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight)
            finalHeight = mHeaderViewHeight;
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) {
                mFooterView.setState(IXListViewFooter.STATE_READY);
            } else if (mFooterView.getState() == IXListViewFooter.STATE_READY) {
                mFooterView.setState(IXListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
            mPullLoading = true;
            mFooterView.setState(IXListViewFooter.STATE_LOADING);
            if (mLoadMoreListener != null)
                mLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1)
            mLastY = ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(IXListViewHeader.STATE_REFRESHING);
                        if (mRefreshListener != null)
                            mRefreshListener.onRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Coming to rest on the last row loads the next page.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnablePullLoad
                && mTotalItemCount > 0 && getLastVisiblePosition() == mTotalItemCount - 1
                && mFooterView.getState() != IXListViewFooter.STATE_FAILED) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
