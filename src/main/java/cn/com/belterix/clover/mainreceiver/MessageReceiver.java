/*
 * Base receiver that stores the intent's "sys" int and "sysType" string, then asks the subclass
 * for a view type and dispatches on it; only TWEET and DISCOVER with a nonzero sys reach a filter
 * step.
 */
package cn.com.belterix.clover.mainreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.widget.ViewType;

public abstract class MessageReceiver extends BroadcastReceiver {

	protected int sys;
	protected String sysType;
	
	protected abstract ViewType getViewType();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields -1, which counts as nonzero and so passes the filter checks
		// below.
		sys = intent.getIntExtra("sys", -1);
		sysType = intent.getStringExtra("sysType");
		
		final ViewType viewType = getViewType();
		if(viewType != null){
			filter(viewType);
		}
	}
	
	protected void filter(ViewType viewType) {
		switch (viewType) {
		case TWEET:
			if(sys != 0){
				doTweetFilter();
			}
			break;
		case DISCOVER:
			if(sys != 0){
				doApplicationFilter();
			}
			break;
		default:
			break;
		}
	}
	
	private void doApplicationFilter() {}
	private void doTweetFilter() {}
	
}
