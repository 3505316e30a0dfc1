/*
 * Full-screen, non-focusable progress overlay for an upload, with a close button that is shown
 * only when showClose is set. show and updateProgress are queued through mHandler instead of
 * running at once. updateProgress scales progress to a 0–100 bar and ends the window once progress
 * reaches max. The listener gets onCancled from the close button or onFinished when the upload
 * completes. Each dismissal puts the host window's alpha back to 1 after show dimmed it to 0.6.
 */
package cn.com.belterix.mail.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.WeakReferenceHandler;

public class UploadFileProgressWindow extends PopupWindow {

	private Activity activity;
	private boolean showClose = false;
	private ProgressBar progressBar;
	private MyHandler mHandler = new MyHandler(this);
	private OnLoadingListener mOnLoadingListener;

	public static class MyHandler extends WeakReferenceHandler<UploadFileProgressWindow> {

		public MyHandler(UploadFileProgressWindow reference) {
			super(reference);
		}

	}

	public void setmOnLoadingListener(OnLoadingListener mOnLoadingListener) {
		this.mOnLoadingListener = mOnLoadingListener;
	}

	public UploadFileProgressWindow(Activity activity, boolean showClose) {
		this.activity = activity;
		this.showClose = showClose;
		// getView reads showClose, so that field has to be assigned before this call.
		setContentView(getView());
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setFocusable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		// Brings back full opacity however the popup closes, after the dimming that show applies.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});

	}

	private View getView() {
		View v = LayoutInflater.from(activity).inflate(R.layout.view_opus_file_loading_window, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		ImageButton button = (ImageButton) v.findViewById(R.id.button);
		if (showClose) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
		// The listener is read at tap time, so setmOnLoadingListener can still be called after the
		// window is built.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnLoadingListener != null) {
					mOnLoadingListener.onCancled();
				}
				dismiss();
			}
		});
		return v;
	}

	public void updateProgress(final long max, final long progress) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				progressBar.setMax(100);
				// Example: max 2048 and progress 512 give (512*100.0f)/2048 = 25. When max is 0
				// the ratio is not finite, but progress >= max still holds, so the window
				// finishes.
				progressBar.setProgress((int) ((progress * 100.0f) / max));
				if(progress >= max){
					// onFinished runs before dismiss, while the window is still showing.
					if(mOnLoadingListener != null){
						mOnLoadingListener.onFinished(UploadFileProgressWindow.this);
					}
					dismiss();
				}
			}
		});
	}

	public void show(final View parent) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				showAtLocation(parent, Gravity.CENTER, 0, 0);
				setWindowAlpha(0.6f);
			}
		});
	}

	@Override
	public void dismiss() {
		// Alpha is restored before super.dismiss, and any exception from super.dismiss is printed
		// rather than thrown.
		setWindowAlpha(1f);
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置窗口透明度
	 * 
	 * @param alpha
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}

	public interface OnLoadingListener {
		public void onCancled();
		public void onFinished(UploadFileProgressWindow upload);
	}
}
