/*
 * Receives the outcome of a share (error, completion or cancel), each time with the platform
 * involved.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface WexinCustomCallback {
	
	public static final String WECHAT = "1";
	public static final String WECHAT_FAVORITE = "0";

	void onError(Platform plat);

	void onComplete(Platform plat);

	void onCancel(Platform plat);

}
