/*
 * Static helpers show one shared, centered toast with a custom view whose icon marks success,
 * error or warning. Each call sets the icon, then passes the text to makeToast; empty text shows
 * nothing. The view and the Toast are each built once and reused, so later calls only replace the
 * text.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.util.StringUtils;

/**
 * 统一提示弹框，单一实例
 *
 */
public class FoxToast {
	/**
	 * The application context, used for inflating and string lookup; the resource overloads
	 * resolve strings with it, not with the context passed in.
	 */
	private static Context context =  AppContext.getInstance();
	private View view;
	private static Toast toast;
	private TextView tvContent;
	private ImageView icon;
	private static FoxToast foxToast;

	private FoxToast() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.widget_toast, null);
		}
		if (tvContent == null) {
			tvContent = (TextView) view.findViewById(R.id.title);
			icon = (ImageView) view.findViewById(R.id.icon);
		}
	}

	/**
	 * Fills the static instance on first use; callers then reach the view through foxToast.
	 */
	private static void getInstance() {
		if (foxToast == null) {
			foxToast = new FoxToast();
		}
	}

	/**
	 * 显示成功提示
	 * 
	 * @param cxt
	 * @param text
	 * @param duration
	 */
	public static void showToast(Context cxt, CharSequence text, int duration) {
		getInstance();
		if (!StringUtils.isEmpty(text)) {
			foxToast.icon.setImageResource(R.drawable.toast_icon_hook);
			makeToast(0, -1, text.toString(), duration);
		}
	}

	/**
	 * 显示成功提示
	 * 
	 * @param cxt
	 * @param resource
	 * @param duration
	 */
	public static void showToast(Context cxt, int resource, int duration) {
		String text = context.getString(resource);
		showToast(cxt, text, duration);
	}

	/**
	 * 显示异常提示
	 * 
	 * @param cxt
	 * @param text
	 * @param duration
	 */
	public static void showException(Context cxt, CharSequence text, int duration) {
		getInstance();
		if (!StringUtils.isEmpty(text)) {
			foxToast.icon.setImageResource(R.drawable.toast_icon_error);
			makeToast(0, -1, text.toString(), duration);
		}
	}

	/**
	 * 显示异常提示
	 * 
	 * @param cxt
	 * @param resource
	 * @param duration
	 */
	public static void showException(Context cxt, int resource, int duration) {
		String text = context.getString(resource);
		showException(cxt, text, duration);
	}

	/**
	 * 显示警告提示
	 * 
	 * @param cxt
	 * @param text
	 * @param duration
	 */
	public static void showWarning(Context cxt, CharSequence text, int duration) {
		getInstance();
		if (!StringUtils.isEmpty(text)) {
			foxToast.icon.setImageResource(R.drawable.toast_icon_warning);
			makeToast(0, -1, text.toString(), duration);
		}
	}

	/**
	 * 显示警告提示
	 * 
	 * @param cxt
	 * @param resource
	 * @param duration
	 */
	public static void showWarning(Context cxt, int resource, int duration) {
		String text = context.getString(resource);
		showWarning(cxt, text, duration);
	}

	private static void makeToast(float x, float y, String text, int duration) {
		Context cxt = AppContext.getInstance();
		// The duration and centered placement are applied only when the Toast is first created, so
		// later calls keep the first duration.
		if (toast == null) {
			toast = new Toast(cxt);
			toast.setDuration(duration);
			toast.setView(foxToast.view);
			foxToast.tvContent.setText(text);
			toast.setGravity(Gravity.CENTER, 0, 0);			
		} else {
			foxToast.tvContent.setText(text);
		}
		toast.show();
	}
}
