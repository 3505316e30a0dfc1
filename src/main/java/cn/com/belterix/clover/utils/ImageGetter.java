/*
 * An Html.ImageGetter whose getDrawable always returns null. It is marked deprecated.
 */
package cn.com.belterix.clover.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * 不推荐使用
 */
@Deprecated
public class ImageGetter implements Html.ImageGetter {

	@Override
	public Drawable getDrawable(String source) {

		return null;
	}

}
