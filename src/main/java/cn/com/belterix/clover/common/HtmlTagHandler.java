/*
 * Tag handler for this package's Html parser that makes inline images clickable. On each img tag
 * it records that an image was seen and takes the last ImageSpan in the output. Unless a click
 * span already covers that image, it adds an ImageClickSpan on the image's first character,
 * carrying the image source and the UrlDrawable's size. A click rewrites the thumbnail URL to the
 * full-size path and opens it in the gallery.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/***************************************************
 * 自定义TagHandler处理html相关标记(逻辑在handleTag重写)
 *
 *
 ***************************************************/
public class HtmlTagHandler implements Html.TagHandler {
	
	private boolean hasImage;

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader, Attributes attributes) {
		// The opening flag is not checked, so this can run for both the opening and closing tag;
		// the click-span check below keeps a second call from adding another span.
		if ("img".equalsIgnoreCase(tag)) {
			hasImage = true;
           ImageSpan[] spans = output.getSpans(0, output.length(), ImageSpan.class);  
           ImageSpan curSpan = spans[spans.length - 1];  
           Drawable drawable = curSpan.getDrawable();
           int width = 0;
           int height = 0;
           // Any other drawable leaves the size at 0.
           if(drawable instanceof UrlDrawable){
        	   UrlDrawable htmlDrawable = (UrlDrawable)drawable;
        	   width =  htmlDrawable.getWidth();
        	   height = htmlDrawable.getHeight();
           }
           String curSource = curSpan.getSource();
           ImageClickSpan[] clickSpans = output.getSpans(output.getSpanStart(curSpan), output.getSpanEnd(curSpan), ImageClickSpan.class);
           if(clickSpans == null || clickSpans.length == 0){
        	   ImageClickSpan clickSpan = new ImageClickSpan(curSource);
        	   clickSpan.setWidth(width);
        	   clickSpan.setHeight(height);
        	   int start = output.getSpanStart(curSpan);
        	   output.setSpan(clickSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           }
        }  
	}
	 
	 private class ImageClickSpan extends ClickableSpan{
		 
		 private String source;
		 
		 private int width;
		 
		 private int height;
		 
		 public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		private ImageClickSpan(String source){
			 this.source = source;
		 }
		 
		 @Override
		public void onClick(View widget) {
			 Context context = widget.getContext();
			 // The rewrite is stored back in source, so later clicks reuse the full-size URL.
			 if (source.contains("resource/view/imgAAsrc")) {
				 source = source.replace("resource/view/imgAAsrc", "resource/view/img_src"); // 替换后加载大图
			 }
			 if(source.contains("/imgFFsrc")) {
				 source = source.replace("/imgFFsrc", "/fl_file");
			 }
			 // The gallery opens only from an Activity context, at index 0, with the transparent
			 // flag set.
			 if(context instanceof Activity){
				 GalleryParam param = new GalleryParam();
				 param.setWidth(width);
				 param.setHeight(height);
				 param.setThumbUrl(source);
				 param.setTransparent(true);
				 UIhelper.showPicInGallery(context, GalleryType.testImages.getType() , 0,  param);
			 }
		}
		 
		/**
		 * Keeps ClickableSpan's default link styling, which applies the link colour and an
		 * underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
		}
	 }
}
