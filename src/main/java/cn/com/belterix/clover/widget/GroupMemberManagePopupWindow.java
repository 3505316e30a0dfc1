/*
 * A bottom popup menu of group-management actions whose visible rows depend on the role string
 * passed in. Creator role "2" shows all four action rows; admin role "1" shows only the add and
 * delete member rows; any other role keeps the layout's default visibility. Every row click,
 * including cancel, goes to the given Context, which must implement View.OnClickListener, or the
 * cast throws during construction. The caller opens and closes it with show and hide.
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

public class GroupMemberManagePopupWindow extends PopupWindow {

	private Context mContext;
	private View anchorView;
	private RelativeLayout ll_add_admin_setting,ll_delete_admin_setting,ll_add_group_members,ll_delete_group_members,ll_cancel;
	private LayoutInflater inflater;
	private static final String FORUM_ROLE_PERSONAL = "0";
	private static final String FORUM_ROLE_ADMIN = "1";
	private static final String FORUM_ROLE_CREATER = "2";
	private String forumRole;
	
	/**
	 * This constructor runs neither init nor initEvent, so the anchor and rows stay unset.
	 */
	public GroupMemberManagePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GroupMemberManagePopupWindow(Context c,View anchorView,String forumRole){
		mContext  = c;
		this.anchorView = anchorView;
		this.forumRole = forumRole;
		inflater = LayoutInflater.from(mContext);
		init();
		initEvent();
	}
	
	private void init(){
        View v = inflater.inflate(R.layout.popup_group_manage_layout, null);
        ll_delete_group_members = (RelativeLayout) v.findViewById(R.id.ll_delete_group_members);
        ll_add_group_members = (RelativeLayout) v.findViewById(R.id.ll_add_group_members);
        ll_delete_admin_setting = (RelativeLayout) v.findViewById(R.id.ll_delete_admin_setting);
        ll_add_admin_setting = (RelativeLayout) v.findViewById(R.id.ll_add_admin_setting);
		if(FORUM_ROLE_CREATER.equals(forumRole)){
			ll_delete_group_members.setVisibility(View.VISIBLE);
			ll_add_group_members.setVisibility(View.VISIBLE);
			ll_delete_admin_setting.setVisibility(View.VISIBLE);
			ll_add_admin_setting.setVisibility(View.VISIBLE);
		}else if(FORUM_ROLE_ADMIN.equals(forumRole)){
			ll_delete_group_members.setVisibility(View.VISIBLE);
			ll_add_group_members.setVisibility(View.VISIBLE);
			ll_delete_admin_setting.setVisibility(View.GONE);
			ll_add_admin_setting.setVisibility(View.GONE);
		}
        ll_cancel = (RelativeLayout) v.findViewById(R.id.ll_cancel);
        // A background drawable is set, which PopupWindow needs so that outside touches dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(v);
        setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);
		setAnimationStyle(R.style.PpopupGroupSettingStyle);
		update();
	}
	
	private void initEvent(){
		ll_delete_group_members.setOnClickListener((View.OnClickListener) mContext);
		ll_add_group_members.setOnClickListener((View.OnClickListener) mContext);
		ll_delete_admin_setting.setOnClickListener((View.OnClickListener) mContext);
		ll_add_admin_setting.setOnClickListener((View.OnClickListener) mContext);
		ll_cancel.setOnClickListener((View.OnClickListener) mContext);
	}
	
	/**
	 * Opens the popup only if it is not already showing, pinned to the bottom of the anchor's
	 * window.
	 */
	public void show() {
		if (!isShowing()) {
			showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}

	public void hide() {
		if (isShowing()) {
			dismiss();
		}
	}

}
