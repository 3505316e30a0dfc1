/*
 * Bottom-anchored popup inflated from account_occupancy that dims its activity while it is open.
 * show lowers the window alpha to 0.4 and the dismiss listener restores it to 1, so the dimming
 * lasts as long as the popup does. registListener sends clicks on both the login and retrievePwd
 * views to one listener.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.com.belterix.daxing.clover.R;

public class AccountOccWindow extends PopupWindow {

	Activity context;
	View parent;

	/**
	 * Sets neither context nor parent, which setWindowAlpha and show() both read.
	 */
	public AccountOccWindow(Context context) {
		super(context);
	}

	public AccountOccWindow(Activity context, View view) {
		this.context = context;
		this.parent = view;
		// 设置弹出窗体的View
		setContentView(getView());
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// A background drawable is set so that touches outside the focusable popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable());
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.PpopupGroupSettingStyle);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1);
			}
		});
	}
	
	private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;  // 这句就是设置窗口里控件的透明度的．．0.0全透明．．1.0不透明．．
        context.getWindow().setAttributes(lp);
    }

	private View getView() {
		return LayoutInflater.from(context).inflate(R.layout.account_occupancy, null);
	}

	public void registListener(View.OnClickListener listener) {
		if (listener != null) {
			View view = getContentView();
			view.findViewById(R.id.login).setOnClickListener(listener);
			view.findViewById(R.id.retrievePwd).setOnClickListener(listener);
		}
	}

	public void show() {
	    setWindowAlpha(0.4f);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Anchors to the given view, but the window that gets dimmed is still the stored activity's.
	 */
	public void show(View parent) {
	    setWindowAlpha(0.4f);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

}
