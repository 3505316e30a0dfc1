/*
 * Hides the soft keyboard for an activity held only weakly, so this helper does not keep the
 * activity alive; the InputMethodManager is fetched once at construction.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class AutoHideSoft {
	
	InputMethodManager imm; 
	WeakReference<Activity> activity; 
	
	public AutoHideSoft(Activity activity) {
		this.activity = new WeakReference<>(activity);
		this.imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
    public void hideSoftInput() {
    	Activity ac = activity.get();
        // Does nothing once the activity has been collected or when no view has focus.
        if (ac != null && ac.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(ac.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
