/*
 * Bottom-anchored popup with two rows, delete and cancel, whose clicks go to the Context passed
 * in; that Context must implement View.OnClickListener or initEvent throws ClassCastException.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.belterix.clover.R;

/**
 * 删除群组／好友的底部PopupWindow
 *
 */
public class BottomDeletePopupWindow extends PopupWindow {
	
	
	private Context mContext;
	
	
	private View anchorView;

	private LayoutInflater inflater;
	
	private RelativeLayout ll_delete_friend;
	private RelativeLayout ll_cancel;
	
	
	public BottomDeletePopupWindow(Context c,View anchorView) {
		this.mContext = c;
		this.anchorView = anchorView;
		inflater = LayoutInflater.from(mContext);
		init();
		initEvent();
	}

	/**
	 * Builds no content and sets no listeners; only the (Context, View) constructor inflates the
	 * layout and stores the anchor.
	 */
	public BottomDeletePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private void init() {
		
		View mView = inflater.inflate(R.layout.popup_group_delete_layout, null);
		ll_delete_friend = (RelativeLayout)mView.findViewById(R.id.ll_delete_friend);
		ll_cancel = (RelativeLayout)mView.findViewById(R.id.ll_cancel);

		// An empty background together with outside-touchable and focusable lets taps outside and
		// the back key dismiss the popup.
		this.setBackgroundDrawable(new ColorDrawable());
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setContentView(mView);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setAnimationStyle(R.style.PpopupGroupSettingStyle);
		update();
	}

	/**
	 * 事件初始化
	 */
	private void initEvent() {
		ll_delete_friend.setOnClickListener((View.OnClickListener) mContext);
		ll_cancel.setOnClickListener((View.OnClickListener) mContext);
		
	}

	/**
	 * show and hide check isShowing first, so repeated calls have no extra effect.
	 */
	public void show(){
		if(!this.isShowing()){
			this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	public void hide(){
		if(this.isShowing()){
			dismiss();
		}
	}
	
}
