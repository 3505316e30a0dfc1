/*
 * Full-screen popup with a title text and a passcode-reset text, built on PopupWindowHelper.
 * getView inflates the layout and assigns both text views. Any tap on the root view closes the
 * window. dismiss also notifies an optional WindowDismissListener. Methods that touch the text
 * views need getView to have run first.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

public class CopyPopuWindow extends PopupWindowHelper{
	TextView tv;
	private TextView tvPasscode ;
	
	private WindowDismissListener dismissListener;
	public void setDismissListener(WindowDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public CopyPopuWindow(Context mContext, View parent) {
		super(mContext, parent);
	}

	@Override
	public View getView() {
		View view = View.inflate(mContext, 
				R.layout.copy_popuwindow, null);
		
		tv = (TextView) view.findViewById(R.id.dialog_title);
		tvPasscode = (TextView) view.findViewById(R.id.id_dialog_passcode_reset);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
	/**
	 * Shown at the anchor's window with Gravity.FILL_VERTICAL and no offset.
	 */
	@Override
	public void show() {
		popupWindow.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);
	}
	
	/**
	 * The listener is called after the popup itself closes, on every dismiss path, including the
	 * root-view tap.
	 */
	@Override
	public void dismiss(){
		super.dismiss();
		if(dismissListener != null) dismissListener.dismiss();
	}

	public interface WindowDismissListener{
		 void dismiss();
	}

	public void setTvText(String str) {
		 tv.setText(str);
	}

	/**
	 * A null listener makes the title close the popup instead.
	 */
	public void setTvOnClickListener(View.OnClickListener onClickListener) {
		if(onClickListener != null){
		 	tv.setOnClickListener(onClickListener);
		}else{
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
		 }
	}
	
	/**
	 * Makes the passcode-reset text visible as a side effect, so a caller that only wants a
	 * reference still shows it.
	 */
	public TextView getPasscodeResetText(){
		tvPasscode.setVisibility(View.VISIBLE);
		return tvPasscode;
		
	}
	

}
