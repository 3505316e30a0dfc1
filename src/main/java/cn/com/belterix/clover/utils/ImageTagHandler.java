/*
 * An Html.TagHandler that, on each img tag, sets hasImage and covers the most recent ImageSpan
 * with an ImageClickSpan. Clicking that span rewrites the image path in the same way
 * HtmlImageUtils does. If the clicked widget's context is an Activity, it then opens the URL in
 * the gallery. Span tags are accepted but nothing is done with them.
 */
package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;

import org.xml.sax.XMLReader;

public class ImageTagHandler implements Html.TagHandler {
	/**
	 * Set by the constructor, then replaced in onClick by the clicked widget's context, so the
	 * no-argument constructor also works.
	 */
	private Context context;
	private boolean hasImage;

	public ImageTagHandler(){

	}

	public ImageTagHandler(Context context) {
		this.context = context;
	}
	
	public void setHasImage(boolean hasImage){
		this.hasImage = hasImage;
	}
	
	public boolean isHasImage(){
		return hasImage;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		
		// The same tag may reach this method for both its opening and its closing. The clickSpans
		// check stops a second click span from being stacked over the same image.
		if("img".equals(tag)){
			hasImage = true;
			ImageSpan [] spans = output.getSpans(0, output.length(), ImageSpan.class);
			// The last ImageSpan in the array is taken as the image currently being handled.
			ImageSpan curSpan = spans[spans.length-1];
			String curSource = curSpan.getSource();

			ImageClickSpan [] clickSpans = output.getSpans(output.getSpanStart(curSpan), output.getSpanEnd(curSpan), ImageClickSpan.class);
			if(clickSpans==null||clickSpans.length==0)
				output.setSpan(new ImageClickSpan(curSource),output.getSpanStart(curSpan), output.getSpanEnd(curSpan),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("span".equals(tag)) {
		}
	}
	
	private class ImageClickSpan extends ClickableSpan{
		private String source;
		
		private ImageClickSpan(String source) {
			this.source = source;
		}

		@Override
		public void onClick(View widget) {
				// Taken at click time, so any context given to the constructor is ignored from
				// here on.
				context = widget.getContext();
			
			// These replacements change the field itself, so later clicks see the already
			// rewritten path.
			if (source.contains("resource/view/imgAAsrc")) {
				source = source.replace("resource/view/imgAAsrc", "resource/view/img_src");
			}
			if(source.contains("/imgFFsrc")){
				source = source.replace("/imgFFsrc","/fl_file");
			}
			
			// Opens the gallery at index 0, with this URL as the only thumbnail, on a transparent
			// background.
			if(context instanceof Activity){
				GalleryParam galleryParam = new GalleryParam();
				galleryParam.setThumbUrl(source);

				galleryParam.setTransparent(true);
				UIhelper.showPicInGallery(context,
						GalleryType.tweetImages.getType(),0, galleryParam);
			}
		}

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
        }
    }
	
}
