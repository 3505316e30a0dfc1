/*
 * Starts DaemonService for any broadcast that carries an action, after logging it; a null context,
 * intent or action is ignored.
 */
package cn.com.belterix.clover.mainreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.service.DaemonService;
import cn.com.belterix.util.LogUtils;

public class AwakeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.e("AwakeReceiver:receive");
		
		if (context == null || intent == null)
			return;
		
		String action = intent.getAction();
		if (action == null)
			return;

		// The action's value is not checked, so every non-null action reaches this start.
		Intent service = new Intent(context, DaemonService.class);
		context.startService(service);
	}

	
}
