/*
 * Bottom-anchored popup for choosing how a group's messages are received; its state marks are
 * refreshed through RefreshWindowState. The main constructor inflates the layout, makes the window
 * focusable and closable by outside touches, then hands every row's clicks to the context, which
 * must therefore implement View.OnClickListener. show and hide act only when the window is not
 * already in the requested state.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.belterix.contact.group.GroupInfoActivity;
import cn.com.belterix.daxing.clover.R;

/**
 * 设置群消息popupWindow
 */
public class GroupSettingPopupWindow extends PopupWindow implements GroupInfoActivity.RefreshWindowState {
	
	/**
	 * Codes passed to noticeRefresh; RECEIVE_UNALERT has no case of its own and falls to the
	 * default branch.
	 */
	private static final int RECEIVE_ALERT = 0;
	private static final int RECEIVE_UNALERT = 1;
	private static final int UNRECEIVE = 2;
	private Context mContext;
	private LayoutInflater inflater;
	private RelativeLayout ll_receive_alert;//接受消息，提醒
	private RelativeLayout ll_receive_unalert;//接受消息，不提醒
	private RelativeLayout ll_unreceive;//消息免打扰
	private RelativeLayout ll_cancel;//取消
	private ImageView img_receive_alert;//是否接受消息，提醒
	private ImageView img_receive_unalert;//是否接受消息，不提醒
	private ImageView img_unreceive;//消息免打扰
	private View anchorView;

	public GroupSettingPopupWindow(Context c, View anchorView) {
		mContext = c;
		this.anchorView = anchorView;
		inflater = LayoutInflater.from(mContext);
		init();
		initEvent();
	}

	/**
	 * Only the PopupWindow base is set up here; init and initEvent do not run, so the row fields
	 * and anchorView stay null.
	 */
	public GroupSettingPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		View v = inflater.inflate(R.layout.popup_group_setting_layout, null);
		
		ll_receive_alert = (RelativeLayout) v.findViewById(R.id.ll_receive_alert);
		ll_receive_unalert = (RelativeLayout) v.findViewById(R.id.ll_receive_unalert);
		ll_unreceive = (RelativeLayout) v.findViewById(R.id.ll_unreceive);
		ll_cancel = (RelativeLayout) v.findViewById(R.id.ll_cancel);
		img_receive_alert = (ImageView) v.findViewById(R.id.img_receive_alert);
		img_receive_unalert = (ImageView) v.findViewById(R.id.img_receive_unalert);
		img_unreceive = (ImageView) v.findViewById(R.id.img_unreceive);
		
		// A background drawable, together with setOutsideTouchable below, lets a touch outside the
		// window dismiss it.
		this.setBackgroundDrawable(new ColorDrawable());
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setContentView(v);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setAnimationStyle(R.style.PpopupGroupSettingStyle);
		
		// Applies the settings above to the window if it is already showing.
		this.update();
	}
	/**
	 * 初始化事件监听
	 */
	private void initEvent() {
		// Every row, ll_receive_unalert included, forwards its clicks to the context.
		ll_receive_alert.setOnClickListener((View.OnClickListener)mContext);
		ll_receive_unalert.setOnClickListener((View.OnClickListener)mContext);
		ll_unreceive.setOnClickListener((View.OnClickListener)mContext);
		ll_cancel.setOnClickListener((View.OnClickListener)mContext);
	}
	/**
	 * 显示popupWindow
	 */
	public void show(){
		// Does nothing while the window is already showing, so repeated calls leave it in place.
		if(!isShowing()){
			showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * 隐藏popupWindow
	 */
	public void hide(){
		if(isShowing()){
			dismiss();
		}
	}
	/**
	 * 刷新显示
	 * 0:接收消息，提醒
	 * 1:接收消息，不提醒
	 * 2:消息免打扰
	 */
	@Override
	public void noticeRefresh(int position) {
		// Only the alert and do-not-disturb marks are switched; img_receive_unalert is never
		// changed here. Position 2 shows the do-not-disturb mark, and every other value, 1
		// included, shows the alert mark.
		switch(position){
		case RECEIVE_ALERT:
			img_receive_alert.setVisibility(View.VISIBLE);
			img_unreceive.setVisibility(View.GONE);
			break;
		case UNRECEIVE:
			img_receive_alert.setVisibility(View.GONE);
			img_unreceive.setVisibility(View.VISIBLE);
			break;
		default:
			img_receive_alert.setVisibility(View.VISIBLE);
			img_unreceive.setVisibility(View.GONE);
			break;
		}
	}
	
}
