/*
 * A full-width bottom action menu for a comment with send, reply, delete and cancel entries. The
 * three-argument constructor stores the viewer's uid and an anchor view, then init inflates and
 * configures the window. initEvent must be called to route all four clicks to a
 * WeiKeCommentFragment. show reveals delete only for the viewer's own item, and show and hide act
 * only while the anchor is attached to a window. The AttributeSet constructor skips init, leaving
 * the text views unset.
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
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.weike.WeiKeCommentFragment;

public class WeiKeCommPopupWindow extends PopupWindow{
	
	private Context 			mContext;
	private TextView			tv_send;
	private TextView			tv_reply;
	private TextView			tv_delete;
	private TextView			tv_cancle;
	private String				uid;
	
	private View 				anchorView;
	private LayoutInflater 		inflater; 
	
	public WeiKeCommPopupWindow(Context c,String uid,View anchorView){
		this.mContext = c;
		this.anchorView = anchorView;
		this.uid = uid;
		inflater = LayoutInflater.from(mContext);
		init();
	}

	public WeiKeCommPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init(){
		View v = inflater.inflate(R.layout.popup_weike_comm_layout, null);
		// An empty ColorDrawable background together with the outside-touchable and focusable
		// settings lets taps outside the popup and the back key close it.
		setBackgroundDrawable(new ColorDrawable());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		tv_send = (TextView) v.findViewById(R.id.tv_send);
		tv_reply = (TextView) v.findViewById(R.id.tv_reply);
		tv_delete = (TextView) v.findViewById(R.id.tv_delete);
		tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
		setContentView(v);
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);
		setAnimationStyle(R.style.PpopupGroupSettingStyle);
		update();
	}
	
	public void initEvent(WeiKeCommentFragment wf){
		tv_send.setOnClickListener(wf);
		tv_reply.setOnClickListener(wf);
		tv_delete.setOnClickListener(wf);
		tv_cancle.setOnClickListener(wf);
	}
	
	public void show(String itmeUid){
		// Delete is offered only when the item's uid equals the stored uid.
		if(uid.equals(itmeUid)){
			tv_delete.setVisibility(View.VISIBLE);
		}else{
			tv_delete.setVisibility(View.GONE);
		}
		// A null window token means the anchor is not attached, and showAtLocation needs an
		// attached anchor; a popup already showing is not shown again.
		if (!isShowing()&&anchorView.getWindowToken()!=null) {
			showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	public void hide(){
		if (isShowing()&&anchorView.getWindowToken()!=null) {
			dismiss();
		}
	}
}
