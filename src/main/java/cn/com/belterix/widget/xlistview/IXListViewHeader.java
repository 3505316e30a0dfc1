/*
 * Pull-to-refresh header view that inflates the xlistview_header layout into a container and lets
 * the list drive it through the ListViewHeader methods. While the user drags, the list resizes the
 * container with setVisiableHeight. It switches between the three states with setState, which
 * swaps the hint text and starts or rewinds the frame animation held as the progress image's
 * background. The current state is kept in mState, so a repeated call with the same state can only
 * change the container height.
 */
package cn.com.belterix.widget.xlistview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.commonlibrary.R;

public class IXListViewHeader extends LinearLayout implements ListViewHeader {

	/**
	 * State codes for setState; any value above STATE_NORMAL counts as pulled or refreshing when
	 * the collapsed container is restored.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private int mState = STATE_NORMAL;
	private LinearLayout mContainer;
	private TextView mHintTextView;
	private AnimationDrawable loading;

	public IXListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public IXListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 上面刷新布局
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Inflated without attaching, so the params passed to addView below decide its size.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		addView(mContainer, lp);
		// Bottom gravity positions the container at the lower edge of this header.
		setGravity(Gravity.BOTTOM);

		mHintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		ImageView mProgressBar = (ImageView)findViewById(R.id.xlistview_header_progressbar);
		// The progress image needs an AnimationDrawable background, otherwise this cast throws.
		loading = (AnimationDrawable) mProgressBar.getBackground();
	}

	private void stopAnimation() {
		loading.stop();
		// Rewinds to frame zero so the idle image and the next start both begin from the first
		// frame.
		loading.selectDrawable(0);
	}

	private void startAnimation() {
		if (!loading.isRunning())
			loading.start();
	}

	@Override
	public void setState(int state) {
		// A non-normal state on a collapsed header restores WRAP_CONTENT; this runs before the
		// equality check, so it also happens when the state is unchanged.
		if (state > STATE_NORMAL && getVisiableHeight() == 0) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
					.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			mContainer.setLayoutParams(lp);
		}
		if (state == mState){
            return;
        }
		// Only the refreshing state animates; moving to normal or ready stops the animation and
		// resets it.
		if (state == STATE_REFRESHING) {
			if (getVisiableHeight() == 0) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
						.getLayoutParams();
				lp.height = LayoutParams.WRAP_CONTENT;
				mContainer.setLayoutParams(lp);
			}
			startAnimation();
		}else{
			stopAnimation();
		}
		switch(state){
		case STATE_NORMAL:
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
			
		mState = state;
	}
	
	@Override
	public void setVisiableHeight(int height) {
		// A negative height, e.g. -15 from an overshooting drag, is clamped to 0.
		if (height < 0){
            height = 0;
        }
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	@Override
	public int getVisiableHeight() {
		// The container's laid-out height, which stays 0 until a layout pass has run.
		return mContainer.getHeight();
	}

	@Override
	public View getView() {
		return this;
	}
	
}
