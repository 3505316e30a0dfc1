package cn.com.belterix.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of IXListView: a hint and, while a page loads, a small spinner. Its states are
 * normal (tap or pull up for more), ready (release to load), loading and failed (tap to retry).
 * Pulling the list up past its end lifts the footer by a bottom margin.
 */
public class IXListViewFooter extends LinearLayout implements ListViewFooter {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    public final static int STATE_FAILED = 3;

    private static final String HINT_NORMAL = "查看更多";
    private static final String HINT_READY = "松开载入更多";
    private static final String HINT_LOADING = "正在加载...";
    private static final String HINT_FAILED = "加载失败，点击重试";

    private LinearLayout mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private int mState = STATE_NORMAL;

    public IXListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public IXListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(HORIZONTAL);
        mContentView.setGravity(Gravity.CENTER);
        int padding = dp(context, 10);
        mContentView.setPadding(padding, padding, padding, padding);
        mContentView.setMinimumHeight(dp(context, 48));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dp(context, 20), dp(context, 20));
        pbParams.rightMargin = dp(context, 8);
        mProgressBar.setVisibility(View.GONE);
        mContentView.addView(mProgressBar, pbParams);

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintView.setTextColor(0xFF888888);
        mHintView.setText(HINT_NORMAL);
        mContentView.addView(mHintView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(mContentView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(HINT_READY);
                break;
            case STATE_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mHintView.setText(HINT_LOADING);
                break;
            case STATE_FAILED:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(HINT_FAILED);
                break;
            case STATE_NORMAL:
            default:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(HINT_NORMAL);
                break;
        }
    }

    public int getState() {
        return mState;
    }

    @Override
    public void loading() {
        setState(STATE_LOADING);
    }

    @Override
    public void normal() {
        setState(STATE_NORMAL);
    }

    /**
     * Collapses the footer to no height, so the list shows no trace of it.
     */
    @Override
    public void hide() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = 0;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBottomMargin(int bottomMargin) {
        if (bottomMargin < 0)
            return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        mContentView.setLayoutParams(lp);
    }

    @Override
    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    @Override
    public void setText(String text) {
        mHintView.setText(text);
    }
}
