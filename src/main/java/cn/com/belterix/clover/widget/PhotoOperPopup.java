/*
 * Drop-down popup with create and publish buttons, built on PopupWindowHelper. getView inflates
 * the layout and keeps both buttons and the small padding as offset; show places the popup under
 * parent by that offset.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

/**
 * 拍照/发布弹出 popupwindow 
 *
 */
public class PhotoOperPopup extends PopupWindowHelper {

	private Button createBtn;
	private Button publishBtn;
	private int yoff;

	public PhotoOperPopup(Context context, View parent) {
		super(context, parent);
	}

	@Override
	public View getView() {
		View view = View.inflate(mContext, R.layout.photo_oper_popup, null);
		publishBtn = (Button) view.findViewById(R.id.item_pop_publish);
		createBtn = (Button) view.findViewById(R.id.item_pop_create);
		yoff = mContext.getResources().getDimensionPixelSize(R.dimen.padding_small);
		// A tap on pop_body that no button takes closes the popup.
		view.findViewById(R.id.pop_body).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
	
	/**
	 * Both buttons share one listener, which tells them apart by view id. Until getView has run,
	 * the buttons are null and nothing is set.
	 */
	public void setItemClickListener(View.OnClickListener l){
		if (createBtn != null)
			createBtn.setOnClickListener(l);
		if (publishBtn != null)
			publishBtn.setOnClickListener(l);
	}

	@Override
	public void show() {
		popupWindow.showAsDropDown(parent, 0, yoff);
	}

}
