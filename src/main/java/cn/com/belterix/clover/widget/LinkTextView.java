/*
 * Shows text with line breaks and tappable links. setLinkText builds a Spanned either through the
 * emotion-tag path, when an ImageSpanUtils is given, or through Html.fromHtml. parseLinkText then
 * replaces each URLSpan with a MyURLSpan or drops it. A tap goes first to the optional
 * OnLinkClickListener, and only if that does not claim the link does MyURLSpan open a web URL,
 * start an email or show a call dialog.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.EmotionTagHelper;
import cn.com.belterix.clover.common.FleafLinkify;
import cn.com.belterix.clover.common.Html;
import cn.com.belterix.clover.common.LinkHelper;
import cn.com.belterix.util.StringUtils;

import com.tools.ImageSpanUtils;

public class LinkTextView extends TextView {
	
	
	public LinkTextView(Context context) {
		super(context);
	}

	public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置超链接文字
	 */
	public void setLinkText(ImageSpanUtils tImpl,String linktxt){
		// Input that StringUtils.isEmpty accepts clears the view and skips link parsing.
		if (StringUtils.isEmpty(linktxt)){
			setText("");
		} else {
			//换行的设置
			String s = linktxt.replaceAll("\n", "<br/>");

			Spanned span = null;
			//将表情转码
			if (tImpl!=null){
				String source = EmotionTagHelper.replaceEmotionTag(s);
				span = tImpl.getImageSpan(source);
				this.setText(span);
			} else {
				//解析HTML
				span = Html.fromHtml(s);
				this.setText(span);
			}

			// Runs after either branch, so links from both the image-span result and the HTML
			// result become MyURLSpans.
			parseLinkText();
		}
	}
	
	/**
	 * 解析超链接
	 */
	public void parseLinkText(){
		CharSequence text = getText();
		if(text instanceof Spannable){
			int end = text.length();
			Spannable sp = (Spannable)getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			
			// With no URLSpan, the text and movement method are left as they were.
			if(urls.length==0)
				return;
			
			// Edits are made on a copy. Span positions are still read from sp, because the copy no
			// longer knows a span once it is removed.
			SpannableString style = new SpannableString(text);
			for(URLSpan url : urls){
				style.removeSpan(url);
				// Only mailto:, tel: and URLs that FleafLinkify.isNormalUrl accepts get a
				// MyURLSpan. Any other URLSpan is removed without replacement, so its text stays
				// but is no longer a link.
				if (url.getURL().startsWith("mailto:") || url.getURL().startsWith("tel:") ||
						FleafLinkify.isNormalUrl(url.getURL())){
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			setText("");
			append(style);
			// Without LinkMovementMethod, taps would not reach the onClick handlers of the
			// ClickableSpans.
			setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Clickable span drawn in a fixed dark green without underline; its click does nothing.
	 */
	public class NoLinkSpan extends ClickableSpan{
		private String text;

		public NoLinkSpan(String text){
			this.text = text;
		}

		@Override
		public void updateDrawState(final TextPaint p) {
			p.setColor(Color.rgb(0, 96, 48));
			p.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

		}
	}
		
	public class MyURLSpan extends ClickableSpan {
		
		private String mUrl;
		public MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(final TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(
					R.color.link_text_color));
		}
		
		@Override
		public void onClick(View widget) {
			// A listener that returns true takes over the click entirely.
			if(mLinkClickListener!=null&&mLinkClickListener.onLinkClick(mUrl))
				return;
			
			// StringUtils.isUrl is checked before the scheme prefixes, so a link it accepts is
			// loaded as a web page even if it also starts with mailto: or tel:.
			if(StringUtils.isUrl(mUrl)) {
				UIhelper.loadDateWithUrl(getContext(), mUrl, mUrl);
			} else if (mUrl.startsWith("mailto:")){
				LinkHelper linkHelper = new LinkHelper(getContext());
				linkHelper.sendEmail(mUrl);
			} else if (mUrl.startsWith("tel:")){
				LinkHelper linkHelper = new LinkHelper(getContext());
				linkHelper.showTelDialog(mUrl);
			}
		}
	}
	
	private OnLinkClickListener mLinkClickListener;
	public void setLinkClickListener(OnLinkClickListener linkClickListener){
		mLinkClickListener = linkClickListener;
	}
	
	public interface OnLinkClickListener{
		/**
		 * 部分链接点击监听
		 * @param url 被点击的链接地址
		 * @return true，拦截，自行处理逻辑；false，不拦截，走原逻辑
		 */
		boolean onLinkClick(String url);
	}
	
}
