/*
 * Drop-down menu with file, picture and video entries, built on PopupWindowHelper. getView
 * inflates the layout and routes every entry's click to the Context. A tap on the pup_view area
 * closes the menu.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.utils.PopupWindowHelper;

public class ClassFilePopupWindow extends PopupWindowHelper{
	public ClassFilePopupWindow(Context mContext, View parent) {
		super(mContext, parent);
	}

	private TextView respondFile;
	private TextView respondPic;
	private TextView respondVideo;

	/**
	 * Has no effect until getView has run, because respondVideo is assigned there.
	 */
	public void hideVideoView(){
		if(respondVideo != null)
			respondVideo.setVisibility(View.GONE);
	}


	@Override
	public View getView() {
		View v = View.inflate(mContext, R.layout.class_file_popupwindow_layout, null);
		respondFile = (TextView) v.findViewById(R.id.respondFile);
		respondPic = (TextView) v.findViewById(R.id.respondPic);
		respondVideo = (TextView) v.findViewById(R.id.respondVideo);
		View pup_view =v.findViewById(R.id.pup_view);
		// The Context must implement View.OnClickListener, otherwise these casts throw
		// ClassCastException.
		respondFile.setOnClickListener((View.OnClickListener)mContext);
		respondPic.setOnClickListener((View.OnClickListener)mContext);
		respondVideo.setOnClickListener((View.OnClickListener)mContext);
		pup_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	@Override
	public void show() {
		// Shows the window below the anchor view, shifted down by 5dp converted to pixels.
		popupWindow.showAsDropDown(parent, 0, UIhelper.dpToPx(5f));
	}
	

}
