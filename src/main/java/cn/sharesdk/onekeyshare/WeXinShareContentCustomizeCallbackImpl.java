/*
 * Supplies the share text for a platform share, and falls back to the default text when the given
 * text is empty.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import cn.com.belterix.util.StringUtils;

public class WeXinShareContentCustomizeCallbackImpl implements
		ShareContentCustomizeCallback {
	private String text, defText;
	public WeXinShareContentCustomizeCallbackImpl(String text, String defText) {
		this.text = text;
		this.defText = defText;
	}
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// The fallback overwrites the field, so any later share through this object also sends the
		// default text.
		if (StringUtils.isEmpty(text)) {
			text = defText;
		}
		paramsToShare.setText(text);
	}
}
