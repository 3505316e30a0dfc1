/*
 * Exposed to WebView JavaScript. goBack finishes the wrapped object only when it is an Activity,
 * and does nothing otherwise.
 */
package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JsCallbackInterface {
	private Object object;

	public JsCallbackInterface(Object obj) {
		object=obj;
	}
	
	@JavascriptInterface
	public void goBack() {

		if(object instanceof Activity)
			((Activity)object).finish();
	}

}
