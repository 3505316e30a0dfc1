/*
 * Declares one string-returning call taking a context and a URL.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

public interface TestApi {
	public String test(Context context, String url);
}
