/*
 * Popup anchored at the bottom of a parent view, with a frame animation and tip text. show retries
 * after 100 ms through a single reused Runnable until the parent has a window token, then displays
 * the popup and starts the animation. dismiss cancels a pending retry and stops the animation.
 * isShow reports the flag that show sets and dismiss clears.
 */
package com.elrazo.multiselectalbum;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

public class LoadingWindow extends PopupWindowHelper {

	private ImageView image;
	private TextView loadingTips;
	private boolean show;
	private Handler mHandler;
	private Runnable mRun;
	
	public LoadingWindow(Context context, View parent) {
		super(context, parent);
	}

	@Override
	public View getView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_loading_box_layout, null);
		image = (ImageView)view.findViewById(R.id.loading);
		loadingTips = (TextView)view.findViewById(R.id.loadingTips);
		return view;
	}

	@Override
	public void show() {
		// Without a window token the popup cannot be attached, so showing is deferred and retried.
		if (parent.getWindowToken() == null) {
			mHandler = new Handler();
			mHandler.postDelayed(getShowR(), 100);
			return;
		}
		
		show = true;
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		AnimationDrawable anim = (AnimationDrawable)image.getBackground();
		if (!anim.isRunning()) {
			anim.run();
		}
	}
	
	private Runnable getShowR() {
        if (mRun == null) {
            mRun = new Runnable() {
                @Override
                public void run() {
                    show();
                }
            };
        }
        return mRun;
    }
	
	public boolean isShow() {
		return show;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(mHandler!=null){
			mHandler.removeCallbacks(mRun);
		}
		// When the parent has no token, dismiss returns early, leaving the animation and the show
		// flag as they were.
		if (parent.getWindowToken() == null) {
			return;
		}
		AnimationDrawable anim = (AnimationDrawable)image.getBackground();
		if (anim.isRunning()) {
			anim.stop();
		}
		show = false;
	}

	
	public void setLoadingTips(String loadingTips) {
		this.loadingTips.setText(loadingTips);
	}
	
	public void setLoadingTips(int loadingTipsRes) {
		this.loadingTips.setText(loadingTipsRes);
	}
}
