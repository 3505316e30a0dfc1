package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List with a pull-to-refresh header and a load-more footer, driven by an OnTaskDoingListener.
 * Pulling the top down past the header's height and releasing calls refreshingData; coming to
 * rest on the last row (or tapping the footer) calls loadMoreData while more data exists. The
 * caller shows the refreshing header itself with showHeaderView/startLoadingAnimation, ends a
 * refresh with refreshingDataComplete and a page load with loadMoreDataComplete, and says whether
 * more pages exist (setExistMoreData / noMoreDataToBeLoaded).
 * <p>The list is its own scroll listener; a caller that sets another one passes the events on to
 * onScroll and onScrollStateChanged.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnTaskDoingListener {
        void refreshingData(RefreshListView view);

        void loadMoreData(RefreshListView view);
    }

    /** The header moves this much slower than the finger. */
    static final float PULL_RATIO = 2f;

    private RefreshHeader headerView;
    private RefreshFooter footerView;
    private boolean footerAdded;

    private OnTaskDoingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private boolean existMoreData = true;
    private boolean loadingMore;
    private boolean horizontalScroll;

    private float startY = -1;
    private float downX;
    private float downY;
    private boolean pulling;
    private int totalItemCount;
    private final int touchSlop;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    private void init(Context context) {
        headerView = new RefreshHeader(context);
        addHeaderView(headerView, null, false);
        // The load-more footer is in place from the start; callers take it away with
        // removeFooterView() when a list has no paging.
        footerView = new RefreshFooter(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        super.addFooterView(footerView, null, false);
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
        headerView.setState(RefreshHeader.STATE_REFRESHING);
        headerView.setVisibleHeight(headerView.getContentHeight());
    }

    /**
     * Starts the header's loading spinner.
     */
    public void startLoadingAnimation() {
        headerView.startLoading();
    }

    /**
     * Hides the header and turns pull-to-refresh off.
     */
    public void hideHeaderView() {
        pullRefreshEnabled = false;
        refreshing = false;
        headerView.setState(RefreshHeader.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    /**
     * Ends a refresh: the header returns to normal and is hidden.
     */
    public void refreshingDataComplete() {
        refreshing = false;
        headerView.setState(RefreshHeader.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Puts the load-more footer (back) under the rows.
     */
    public void addFooterView() {
        if (!footerAdded) {
            super.addFooterView(footerView, null, false);
            footerAdded = true;
        }
        updateFooter();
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

    /**
     * Shows the footer in its loading state.
     */
    public void showLoadingFooterView() {
        addFooterView();
        footerView.setState(RefreshFooter.STATE_LOADING);
    }

    /**
     * Says whether further pages exist; while they do, the end of the list loads the next one.
     */
    public void setExistMoreData(boolean existMoreData) {
        this.existMoreData = existMoreData;
        if (!existMoreData)
            loadingMore = false;
        updateFooter();
    }

    /**
     * There are no further pages: loading more stops and the footer says so.
     */
    public void noMoreDataToBeLoaded() {
        setExistMoreData(false);
    }

    /**
     * Ends a page load.
     */
    public void loadMoreDataComplete() {
        loadingMore = false;
        updateFooter();
    }

    /**
     * Marks a page load as failed; the footer offers a retry.
     */
    public void loadMoreErro() {
        loadingMore = false;
        footerView.setState(RefreshFooter.STATE_FAILED);
    }

    /**
     * Sets whether a page is being loaded; false lets the next page be asked for.
     */
    public void setLoadingMoreDataState(boolean loading) {
        loadingMore = loading;
        if (loading)
            footerView.setState(RefreshFooter.STATE_LOADING);
        else
            updateFooter();
    }

    /**
     * With true, sideways drags are left to the rows (e.g. a horizontal gallery in a row) instead
     * of being taken by the list.
     */
    public void setHorizontalScroll(boolean horizontalScroll) {
        this.horizontalScroll = horizontalScroll;
    }

    private void updateFooter() {
        if (loadingMore)
            footerView.setState(RefreshFooter.STATE_LOADING);
        else if (existMoreData)
            footerView.setState(RefreshFooter.STATE_NORMAL);
        else
            footerView.setState(RefreshFooter.STATE_NO_MORE);
    }

    private void startLoadMore() {
        if (!existMoreData || loadingMore || refreshing || listener == null)
            return;
        loadingMore = true;
        footerView.setState(RefreshFooter.STATE_LOADING);
        listener.loadMoreData(this);
    }

    private void startRefreshFromPull() {
        refreshing = true;
        headerView.setState(RefreshHeader.STATE_REFRESHING);
        headerView.setVisibleHeight(headerView.getContentHeight());
        if (listener != null)
            listener.refreshingData(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (horizontalScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dx > dy)
                        return false;
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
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
                    float offset = (ev.getRawY() - startY) / PULL_RATIO;
                    if (offset > 0 || pulling) {
                        pulling = true;
                        headerView.setVisibleHeight((int) Math.max(0, offset));
                        headerView.setState(headerView.getVisibleHeight() >= headerView.getContentHeight()
                                ? RefreshHeader.STATE_READY : RefreshHeader.STATE_PULL);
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
                    if (!refreshing && headerView.getState() == RefreshHeader.STATE_READY
                            && ev.getAction() == MotionEvent.ACTION_UP) {
                        startRefreshFromPull();
                    } else if (!refreshing) {
                        headerView.setState(RefreshHeader.STATE_NORMAL);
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

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Pull-to-refresh header: an arrow, a spinner and a hint; its visible height follows the
     * pull.
     */
    static class RefreshHeader extends LinearLayout {

        static final int STATE_NORMAL = 0;
        static final int STATE_PULL = 1;
        static final int STATE_READY = 2;
        static final int STATE_REFRESHING = 3;

        private static final String HINT_PULL = "下拉刷新";
        private static final String HINT_READY = "松开刷新";
        private static final String HINT_REFRESHING = "正在刷新...";

        private final LinearLayout content;
        private final ImageView arrow;
        private final ProgressBar progress;
        private final TextView hint;
        private final int contentHeight;
        private int state = STATE_NORMAL;

        RefreshHeader(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.BOTTOM);
            content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            contentHeight = dp(context, 56);

            arrow = new ImageView(context);
            arrow.setImageResource(android.R.drawable.arrow_down_float);
            content.addView(arrow, new LinearLayout.LayoutParams(dp(context, 20), dp(context, 20)));

            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(GONE);
            content.addView(progress, new LinearLayout.LayoutParams(dp(context, 20), dp(context, 20)));

            hint = new TextView(context);
            hint.setTextColor(0xFF888888);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hint.setText(HINT_PULL);
            LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hintParams.leftMargin = dp(context, 8);
            content.addView(hint, hintParams);

            addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        int getContentHeight() {
            return contentHeight;
        }

        void setVisibleHeight(int height) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
            lp.height = Math.max(0, height);
            content.setLayoutParams(lp);
        }

        int getVisibleHeight() {
            return ((LinearLayout.LayoutParams) content.getLayoutParams()).height;
        }

        int getState() {
            return state;
        }

        void startLoading() {
            arrow.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
        }

        void setState(int newState) {
            state = newState;
            switch (newState) {
                case STATE_READY:
                    arrow.setVisibility(VISIBLE);
                    arrow.setRotation(180);
                    progress.setVisibility(GONE);
                    hint.setText(HINT_READY);
                    break;
                case STATE_REFRESHING:
                    arrow.setVisibility(GONE);
                    progress.setVisibility(VISIBLE);
                    hint.setText(HINT_REFRESHING);
                    break;
                case STATE_PULL:
                case STATE_NORMAL:
                default:
                    arrow.setVisibility(VISIBLE);
                    arrow.setRotation(0);
                    progress.setVisibility(GONE);
                    hint.setText(HINT_PULL);
                    break;
            }
        }
    }

    /**
     * Load-more footer: a spinner and a hint for its states (more, loading, failed, no more).
     */
    static class RefreshFooter extends LinearLayout {

        static final int STATE_NORMAL = 0;
        static final int STATE_LOADING = 1;
        static final int STATE_FAILED = 2;
        static final int STATE_NO_MORE = 3;

        private static final String HINT_NORMAL = "查看更多";
        private static final String HINT_LOADING = "正在加载...";
        private static final String HINT_FAILED = "加载失败，点击重试";
        private static final String HINT_NO_MORE = "没有更多了";

        private final ProgressBar progress;
        private final TextView hint;

        RefreshFooter(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setMinimumHeight(dp(context, 48));
            int padding = dp(context, 10);
            setPadding(padding, padding, padding, padding);

            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dp(context, 20), dp(context, 20));
            pbParams.rightMargin = dp(context, 8);
            progress.setVisibility(GONE);
            addView(progress, pbParams);

            hint = new TextView(context);
            hint.setTextColor(0xFF888888);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hint.setText(HINT_NORMAL);
            addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void setState(int state) {
            progress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
            switch (state) {
                case STATE_LOADING:
                    hint.setText(HINT_LOADING);
                    break;
                case STATE_FAILED:
                    hint.setText(HINT_FAILED);
                    break;
                case STATE_NO_MORE:
                    hint.setText(HINT_NO_MORE);
                    break;
                case STATE_NORMAL:
                default:
                    hint.setText(HINT_NORMAL);
                    break;
            }
        }
    }
}
