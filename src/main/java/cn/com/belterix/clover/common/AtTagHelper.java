/*
 * Colours @mentions in text with the app's link colour by running a regular expression over it and
 * setting a ForegroundColorSpan on each match. One overload builds a new SpannableStringBuilder
 * only once a match is found; the other adds spans to a builder the caller supplies.
 */
package cn.com.belterix.clover.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtTagHelper {

	private static final String REGULAR = "@[^\\s]+\\s?";
	/**
	 * Resolved once when the class loads, so AppContext must already have its instance when this
	 * class is first used.
	 */
	private static int atColor = AppContext.getInstance().getResources().getColor(R.color.link_text_color);

	/**
	 * Returns a copy of source with the mentions coloured, or source itself when it holds none.
	 */
	public static CharSequence gatherAtTags(CharSequence source){
		if(TextUtils.isEmpty(source))
			return source;
		Pattern mentionsPattern = Pattern.compile(REGULAR);
		Matcher mentionsMatcher = mentionsPattern.matcher(source);
		SpannableStringBuilder ss = null;
		while (mentionsMatcher.find()) {
			String text = mentionsMatcher.group(0);
			if(text != null){
				if(ss == null)
					ss = new SpannableStringBuilder(source);
				int start = mentionsMatcher.start();
				if(start != -1){
					ss.setSpan(new ForegroundColorSpan(atColor),
							start,
							start + text.length() - 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return ss == null ? source : ss;
	}

	/**
	 * Offsets come from source but the spans go on ss, so ss must hold the same text at the same
	 * positions; here each span covers the whole match, trailing whitespace included.
	 */
	public static void gatherAtTags(CharSequence source, SpannableStringBuilder ss) {
		if (TextUtils.isEmpty(source))
			return;
		SpannableStringBuilder ssb = ss;
		Pattern mentionsPattern = Pattern.compile(REGULAR);
		Matcher mentionsMatcher = mentionsPattern.matcher(source);
		while (mentionsMatcher.find()) {
			String text = mentionsMatcher.group(0);
			if (text != null) {
				if (ssb == null)
					ssb = new SpannableStringBuilder(source);
				int start = mentionsMatcher.start();
				if (start != -1) {
					ssb.setSpan(new ForegroundColorSpan(atColor),
							start,
							mentionsMatcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
}
