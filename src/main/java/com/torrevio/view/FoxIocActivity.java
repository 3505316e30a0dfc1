/*
 * Base activity that fills annotated fields when its layout is set and can tint the system bars.
 * Both setContentView forms end in the View form, which attaches the view, creates one
 * FoxIocContext and fills the fields of getViewClass(). Subclasses must set showTitleBar,
 * tintColor and screenIsAutoRote before calling setContentView, because that is where they are
 * read. The activity also reports pause and resume to StatService and keeps the state given by
 * ActivityMonitor.
 */
package com.torrevio.view;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.com.belterix.clover.common.ActivityMonitor;
import cn.com.belterix.clover.common.SystemBarTintManager;
import cn.com.belterix.daxing.clover.R;

import com.tencent.stat.StatService;

public class FoxIocActivity extends FragmentActivity implements ActivityMonitor.LifecycleCallbacks{
	
	public static final String TAG = "FoxIoC-FoxIocActivity";
	private FoxIocContext foxIocContext;
	private SystemBarTintManager mTintManager;
	
	protected boolean showTitleBar = true;
	protected int tintColor;
	protected boolean screenIsAutoRote;
	private int state;
	
	@Override
	public void setContentView(int layoutResID) {
		if(!screenIsAutoRote)
			//强制竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View v = this.getLayoutInflater().inflate(layoutResID, null);
		this.setContentView(v);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initContext();
		foxIocContext.initConvertView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && showTitleBar) {
	        initStatusBar(view);
	    }
	}
	
	private void initStatusBar(View view){
        mTintManager  = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
        // Zero means no colour was chosen, so the green colour resource is used.
        if(tintColor == 0)
        	tintColor = getResources().getColor(R.color.green);
    	mTintManager.setTintColor(tintColor);
        // Top padding equal to the status bar height keeps content out from under the tinted bar;
        // any padding the layout set on this view is replaced.
        view.setPadding(0, mTintManager.getConfig().getStatusBarHeight(), 0, 0);
	}
	
	private void initContext(){
		if(foxIocContext == null)
			foxIocContext = new FoxIocContext(this, getViewClass(), getBeanLocation());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	public String getBeanLocation(){
		return "beans.xml";
	}
	
	/**
	 * Only fields declared on the returned class are filled, not inherited ones; override this to
	 * pick another class.
	 */
	public Class<?> getViewClass() {
		return this.getClass();
	}

	@Override
	public void onStateChanged(int state) {
		this.state = state;
	}
	
	public int getStatus(){
		return state;
	}
}
