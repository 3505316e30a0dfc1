/*
 * Relays share results to a WexinCustomCallback. One counter is shared by all three callbacks. For
 * WechatFavorite, a completion is passed on only when the counter reaches two. Other platforms
 * pass each result straight through. A relayed completion or a cancel resets the counter.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import java.util.HashMap;

public class WexinCustomPlatformActionListener implements PlatformActionListener {

	private WexinCustomCallback callBack;
	/**
	 * Counts completions since the last reset. onComplete increments it for every platform before
	 * it checks the platform type.
	 */
	int wechatFavoriteTimes = 0; 

	public WexinCustomPlatformActionListener(WexinCustomCallback callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {

		// Null platforms are dropped. For WechatFavorite the error is passed on only when the
		// counter stands at 2.
		if (plat != null) {
			if (plat instanceof WechatFavorite) {
				if (wechatFavoriteTimes == 2 ) {
					callBack.onError(plat);
				}
			}else {
				callBack.onError(plat);
			}
			
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {

		wechatFavoriteTimes++;

		if (plat != null) {
			if (plat instanceof WechatFavorite) {
				if (wechatFavoriteTimes == 2 ) {
					callBack.onComplete(plat);
					wechatFavoriteTimes = 0;
				}
				
			}else {
				callBack.onComplete(plat);
				wechatFavoriteTimes = 0;
			}
		}
	}

	@Override
	public void onCancel(Platform plat, int action) {
		callBack.onCancel(plat);
		wechatFavoriteTimes = 0;
	}
}
