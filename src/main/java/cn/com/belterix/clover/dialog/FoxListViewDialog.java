/*
 * Shows a titled ListView in a dialog sized to the window width, with a spinning loading image
 * while the adapter's data is fetched. Callers build it with an adapter and a title, call show()
 * to start the spinner, and call flush() when the data is ready. flush() posts a message that
 * MyHandler turns into loadDataSuccess on the handler's thread, which stops the spinner, refreshes
 * the adapter and shows the stored title. The positive and negative buttons appear only once a
 * listener is set for them, and an optional OnDialogDisplayListener hears about each show and
 * hide.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import com.tools.PhoneUtils;

import java.lang.ref.WeakReference;

/**
 * 对话框-ListView
 * 
 */
public class FoxListViewDialog extends Dialog{
	
	/**
	 * Holds the dialog only weakly, so a queued flush message does not keep a dismissed dialog
	 * alive; a message that finds the dialog collected is dropped.
	 */
	static class MyHandler extends Handler{
		WeakReference<FoxListViewDialog> reference;
		public MyHandler(FoxListViewDialog activity){
			reference = new WeakReference<FoxListViewDialog>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// A null here means the dialog was already collected, so the message is dropped.
			FoxListViewDialog activity = reference.get();
			if(activity == null){
				return;
			}
			switch (msg.what) {
			case VIEW_STATE_DATA_FLUSHED:
				activity.loadDataSuccess();
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * The only message code MyHandler handles; flush() is the only sender shown.
	 */
	public static final int VIEW_STATE_DATA_FLUSHED = 0;
	
	private LinearLayout  llDialog;
	private TextView      tvTitle;
	private ListView      lvContent;
	private Button        btnPositive;
	private Button        btnNegative;
	private OnDialogDisplayListener onDialogDisplayListener;
	private BaseAdapter   adapter;
	/**
	 * Built without a Looper argument, so it binds to the thread constructing the dialog, and that
	 * thread needs a Looper.
	 */
	private MyHandler     dialogHandler = new MyHandler(this);
	private String        title;
	
	private ImageView     ivLoading;
	private Animation     animLoading;
	
	/**
	 * Common setup for both public constructors: inflates the layout, looks up the views and sets
	 * the dialog width. The context must be an Activity, because it is cast to one to read the
	 * window width.
	 */
	private FoxListViewDialog(Context context) {
		super(context, R.style.FoxDialog);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_listview);
		
		llDialog   = (LinearLayout)findViewById(R.id.dialog);
		tvTitle    = (TextView)findViewById(R.id.dialog_title);
		btnNegative= (Button)findViewById(R.id.dialog_button_negative);
		btnPositive= (Button)findViewById(R.id.dialog_button_positive);
		lvContent  = (ListView)findViewById(R.id.dialog_listview);
		
		int margin   = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
		// Window width less a margin on each side; for example, a 720 px window with a 24 px
		// margin gives a 672 px dialog.
		int width    = PhoneUtils.getWindowWidth((Activity)context) - margin*2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		llDialog.setLayoutParams(params);
				
		ivLoading    = (ImageView)findViewById(R.id.dialog_loading);
		animLoading  = AnimationUtils.loadAnimation(context, R.anim.circle);
		
		// The buttons are hidden here and become visible only through their listener setters.
		btnPositive.setVisibility(View.GONE);
		btnNegative.setVisibility(View.GONE);
		lvContent.setVisibility(View.VISIBLE);
	}
	
	private FoxListViewDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private FoxListViewDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public FoxListViewDialog(Context context, int resourceId,
			BaseAdapter adapter) {
		this(context, context.getString(resourceId), adapter);
		// The resolved title is kept for later, while the title view shows the loading text until
		// loadDataSuccess or show(false) sets the real title.
		tvTitle.setText(R.string.loading);
	}
	
	public FoxListViewDialog(Context context, String title,
			BaseAdapter adapter) {
		this(context);
		
		this.title = title;
		// With a null adapter the list gets none, and loadDataSuccess() skips the refresh.
		if (adapter != null) { 
			this.adapter = adapter;
			lvContent.setAdapter(adapter); 
		}
	}
	
	/**
	 * 正面按钮点击事件
	 */
	public FoxListViewDialog setOnPositiveButtonClickListener(final DialogInterface.OnClickListener onPositiveButtonClickListener){
		// A later call replaces the earlier click handler. A click hides the dialog first, which
		// also fires onDialogHide, and then passes 0 as the button index to the listener.
		btnPositive.setVisibility(View.VISIBLE);
		
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (onPositiveButtonClickListener!=null) onPositiveButtonClickListener.onClick(FoxListViewDialog.this, 0); 
			}
		});
		
		return this;
	}
	
	/**
	 * 反面按钮点击事件
	 */
	public FoxListViewDialog setOnNegativeButtonClickListener(final DialogInterface.OnClickListener onNegativeButtonClickListener){
		btnNegative.setVisibility(View.VISIBLE);
		
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (onNegativeButtonClickListener!=null) onNegativeButtonClickListener.onClick(FoxListViewDialog.this, 0); 
			}
		});
		
		return this;
	}
	
	public BaseAdapter getAdapter(){
		return this.adapter;
	}
	
	/**
	 * Runs only through MyHandler after flush(), on the thread that owns the handler.
	 */
	private void loadDataSuccess(){
		ivLoading.clearAnimation();
		ivLoading.setVisibility(View.GONE);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		tvTitle.setText(title);
	}
	
	public void showLoadingView(){
		ivLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animLoading);		
	}
	
	public void flush(){
		// Sending a message rather than calling loadDataSuccess directly moves the view updates
		// onto the handler's thread even when a worker thread calls this.
		dialogHandler.sendEmptyMessage(VIEW_STATE_DATA_FLUSHED);
	}
	
	@Override
	public void hide() {
		// hide() does not dismiss, so the same dialog can be shown again.
		if (onDialogDisplayListener!=null) onDialogDisplayListener.onDialogHide();
		super.hide();
	}
	
	@Override
	public void show() {
		// Starts the spinner on every show and leaves the title as it is, so the loading text from
		// the resource-id constructor stays until flush() completes.
		ivLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animLoading);
		if (onDialogDisplayListener!=null) onDialogDisplayListener.onDialogShow();
		super.show();
	}
	
	public void show(boolean anim){
		if(anim){
			show();
		}else {
			// With anim false the stored title appears immediately, and the loading image is left
			// untouched.
			tvTitle.setText(title);
			if (onDialogDisplayListener!=null) onDialogDisplayListener.onDialogShow();
			super.show();
		}		
	}
	
	@Override
	protected void onStop() {
		// onStop also reports a hide, so a hide() followed by dismissal can call onDialogHide
		// twice.
		if (onDialogDisplayListener!=null) onDialogDisplayListener.onDialogHide();
		super.onStop();
	}
	
	public FoxListViewDialog setOnDialogDisplayListener(OnDialogDisplayListener onDialogDisplayListener) {
		this.onDialogDisplayListener = onDialogDisplayListener;
		return this;
	}
	
	public void notifyDataSetChanged(){
		// Refreshes the list without changing the spinner or the title, and does nothing when no
		// adapter was given.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		lvContent.setOnItemClickListener(onItemClickListener);
	}
	public interface OnDialogDisplayListener{
		public void onDialogShow();
		public void onDialogHide();
	}

}
