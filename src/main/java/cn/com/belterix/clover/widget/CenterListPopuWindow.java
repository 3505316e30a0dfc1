/*
 * Shows a full-window popup menu whose rows add a friend, create a group, join a class or scan a
 * QR code. getView inflates the menu, hides rows according to AppContext flags and the host role,
 * and wires each row to start its screen and then dismiss the popup. show places the helper's
 * popupWindow over parent with FILL_VERTICAL gravity. The dialog and scan paths cast mContext to
 * Activity, so the popup must be built from an Activity.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.utils.PopupWindowHelper;
import cn.com.belterix.contact.friend.AddfriendsView;
import cn.com.belterix.clover.view.ContactsActivity;
import cn.com.belterix.classcenter.JoinClassByCodeActivity;
import cn.com.belterix.daxing.clover.R;

public class CenterListPopuWindow extends PopupWindowHelper {
	AppContext appContext = AppContext.getInstance();
	LinearLayout createLayout;
	LinearLayout joinLayout;
	LinearLayout addLayout;
	LinearLayout scanLayout;
	View view1;
	View view2;
	
	public CenterListPopuWindow(Context context, View parent) {
		super(context, parent);
	}

	/**
	 * The local argument is ignored; this behaves like the two-argument constructor.
	 */
	public CenterListPopuWindow(Context context, View parent, int local) {
		super(context, parent);
	}

	@Override
	public View getView() {
		View view = View.inflate(this.mContext,
				R.layout.center_popuwindow, null);

		addLayout = (LinearLayout)view.findViewById(R.id.pop_add_friend);
		// In the notice version the add-friend row is hidden and gets no listener.
		if (AppContext.getInstance().isNoticeVersion()) {
			addLayout.setVisibility(View.GONE);
		}else {
			addLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Verified operators and authenticated teacher accounts may add friends;
					// anyone else gets the join-class dialog instead.
					if (appContext.OperAuthorVerify()||appContext.isAuthTeacherAccount()) {
						Intent intent = new Intent();
						intent.setClass(mContext, AddfriendsView.class);
						mContext.startActivity(intent);
					} else {
						UIhelper.showJoinClassDialog((Activity)mContext, null);
					}
					dismiss();
				}
			});
		}
		createLayout = (LinearLayout)view.findViewById(R.id.pop_create_group);
		joinLayout = (LinearLayout)view.findViewById(R.id.pop_join_class);
		scanLayout = (LinearLayout)view.findViewById(R.id.qr_code);
		view1 = view.findViewById(R.id.pop_view1);
		view2 = view.findViewById(R.id.pop_view2);
		
		// Runs after the add-friend row is wired, so for the parent role that row is hidden even
		// though it has a listener.
		showItem();
		if (!AppContext.getInstance().isCreateForum()) {
			createLayout.setVisibility(View.GONE);
		} else {
			createLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The contacts screen opens in group mode through the ViewFlag extra
					// "group_view".
					if (appContext.OperAuthorVerify()) {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("ViewFlag", "group_view");
						intent.putExtras(b);
						intent.setClass(mContext, ContactsActivity.class);
						mContext.startActivity(intent);
					} else {
						UIhelper.showJoinClassDialog((Activity)mContext, null);
					}
					dismiss();
				}
			});
		}
		joinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A verified student gets a hint toast instead of the join screen; every other
				// case opens the join-by-code screen.
				if (appContext.OperAuthorVerify() && "student".equals(appContext.getHostRole())) {
					FoxToast.showToast(mContext, R.string.re_join_hint,Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, JoinClassByCodeActivity.class);
					mContext.startActivity(intent);
				}
				dismiss();
			}
		});
		scanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到扫码页面
				UIhelper.StartActionForScanQR((Activity)mContext);
				dismiss();
			}
		});
		// Clicks that miss every row reach the root view and close the popup.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	private void showItem() {
		// Parents see neither the add-friend nor the join-class row, and view1 and view2 are
		// hidden along with them.
		if ("parent".equals(AppContext.getInstance().getHostRole())) {
			addLayout.setVisibility(View.GONE);
			joinLayout.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);
	}

}
