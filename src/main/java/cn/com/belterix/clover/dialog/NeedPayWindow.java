/*
 * A full-screen popup that prompts for payment. Tapping its pay text opens FleafWebView on a
 * payment URL built from the HTTP host and then closes the popup. show() does nothing until the
 * parent view has a window.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.FleafWebView;

import com.tools.HttpUtils;

public class NeedPayWindow extends PopupWindow {

	private Context mContext;
	private TextView tv_pay;
	private View parent;
	private HttpUtils httpUtils;

	public NeedPayWindow(Activity context, View parent) {
		this.mContext = context;
		this.parent = parent;
		// The HTTP helper is looked up by bean name and read only when the pay text is tapped.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

		// getView reads mContext, so these fields must be set before it runs.
		View view = getView();
		super.setFocusable(true);
		super.setOutsideTouchable(true); // 设置外面点击消失
		super.setBackgroundDrawable(new ColorDrawable()); // 设置非空
		// 触发touch事件
		setContentView(view);
	}

	/**
	 * 创建付费提示布局
	 */
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.popup_need_pay, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		tv_pay = (TextView) v.findViewById(R.id.tv_pay);
		tv_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is built at click time from the current host, and the extras mark the
				// page as a payment page that cannot be shared, with an empty title.
				String url = Constants.buildPayForVIPResourceUrl(httpUtils
						.getHost());
				Intent intent = new Intent(mContext, FleafWebView.class);
				intent.putExtra("key_url", url);
				intent.putExtra("key_title", "");
				intent.putExtra("key_share_able", false);
				intent.putExtra("key_is_pay_web", true);
				mContext.startActivity(intent);
				dismiss();

			}
		});

		return v;
	}

	/**
	 * 显示
	 */
	public void show() {
		if (parent.getWindowToken() != null) {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

}
