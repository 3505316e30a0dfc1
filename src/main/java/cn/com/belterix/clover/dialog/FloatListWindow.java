/*
 * Drop-down popup holding a single call TextView from view_call_window, as wide as the
 * call_window_width dimension. show anchors it below a view and dims the activity to 0.6, and the
 * dismiss listener restores alpha 1. setOnCallListener attaches the caller's click handler to that
 * TextView.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class FloatListWindow extends PopupWindow {
	TextView call;
	Activity context;
	
	public FloatListWindow(Activity context) {
		super(context);
		this.context = context;
		setContentView(getView());
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.call_window_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable());
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}
	
	public void show(View anchor) {
		// Dimming is applied after the popup is placed, and only the dismiss listener resets it.
		showAsDropDown(anchor);
		setWindowAlpha(0.6f);
	}
	
	private void setWindowAlpha(float alpha) { //添加透明度
		WindowManager.LayoutParams params = context.getWindow().getAttributes();
		params.alpha = alpha;
		context.getWindow().setAttributes(params);
	}
	
	public void setOnCallListener(View.OnClickListener listener) {
		// Works any time after construction, since getView runs in the constructor and assigns
		// call.
		call.setOnClickListener(listener);
	}

	private View getView() {
		View v = LayoutInflater.from(context).inflate(R.layout.view_call_window, null);
		call = (TextView) v.findViewById(R.id.call);
		return v;
	}
}
