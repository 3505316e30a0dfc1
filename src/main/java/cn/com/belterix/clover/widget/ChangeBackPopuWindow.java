/*
 * Popup built on PopupWindowHelper with one title text that opens ChangeBackgroudActivity and then
 * dismisses; a tap anywhere else on the content also dismisses it.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;
import cn.com.belterix.tweet.ChangeBackgroudActivity;

public class ChangeBackPopuWindow extends PopupWindowHelper {

	TextView tv;
	public ChangeBackPopuWindow(Context context, View parent) {
		super(context, parent);
	}

	@Override
	public View getView() {
		View view = View.inflate(mContext, R.layout.change_center_popuwindow, null);
		tv = (TextView) view.findViewById(R.id.dialog_title);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(mContext, ChangeBackgroudActivity.class);
				mContext.startActivity(in);
				dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void show() {
		// Uses the popupWindow and parent supplied by PopupWindowHelper.
		popupWindow.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);
	}
	
	/**
	 * tv is assigned only in getView, so this works only after getView has run.
	 */
	public void setTvText(String str){
		tv.setText(str);
	}
 
}
