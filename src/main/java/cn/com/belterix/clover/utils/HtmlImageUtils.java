/*
 * Renders HTML into a TextView with inline images. setHtmlText parses the markup with
 * Html.fromHtml, passing a new HtmlImageGetter and the one static HtmlTagHandler. The getter
 * returns one of two drawables: a bitmap decoded from an inline base64 PNG, or a UrlDrawable that
 * is sized from the img tag's style and filled asynchronously by Universal Image Loader. The
 * handler's hasImage flag is shared by every call and is reset before each parse. When it ends up
 * set, a touch listener sends taps to the ClickableSpan under the finger.
 */
package cn.com.belterix.clover.utils;

import Decoder.BASE64Decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.Html;
import cn.com.belterix.clover.common.HtmlDrawableAware;
import cn.com.belterix.clover.common.HtmlTagHandler;
import cn.com.belterix.clover.common.UrlDrawable;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlImageUtils {

    /**
     * Read once when the class loads, so later changes to the screen width do not affect it.
     */
    private static final int MAX_IMAGE_SIZE = UIhelper.getScreenWidth();
	/**
	 * Pixel size used for both sides when the style gives no usable width or height.
	 */
	private static final int DEFAULT_IMAGE_SIZE = AppContext.getInstance().
            getResources().getDimensionPixelSize(R.dimen.html_image_default_size);
	
    /**
     * getDrawableFromStream strips exactly this many leading characters before decoding.
     */
    public static final String KEY_FORMULA = "data:image/png;base64,";
    private static final HtmlTagHandler imageHandler = new HtmlTagHandler();
    /**
     * RGB_565 stores 2 bytes per pixel and has no alpha. Memory and disk caching let repeated
     * renders reuse the bitmaps.
     */
    private static final DisplayImageOptions htmlOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .build();

    public static void setHtmlText(TextView container,String source){
        // The handler is static, so without this reset an image seen in an earlier call would
        // leave the flag true.
        imageHandler.setHasImage(false);

        Spanned span = Html.fromHtml(source,new HtmlImageGetter(container,source),imageHandler);
        if (container instanceof FleafTextView) {
            ((FleafTextView)container).setMText(span);
        }else{
            container.setText(span);
        }

        // The listener is attached only when an img was seen. Otherwise any listener the view
        // already has is left in place.
        if(imageHandler.isHasImage())
            container.setOnTouchListener(new OnTouchListener());
    }

    /**
     * Keeps the full HTML so parseHtml can find each image's style attribute.
     */
    private static class HtmlImageGetter implements Html.ImageGetter{
        private TextView container;
        private String content;
        private String imgSrc;

        HtmlImageGetter(TextView container,String content){
            this.content = content;
            this.container = container;
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable;
            // Overwritten for every image the parser asks for.
            imgSrc = source;


            // Inline data is shown at its intrinsic size with no scaling. A failed decode returns
            // null.
            if(source.contains(KEY_FORMULA)){
                drawable = getDrawableFromStream(source);
                if(drawable!=null){
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            }else{

                //解析img标签
                if (imgSrc.contains("resource/view/imgAAsrc")) {
                    imgSrc = imgSrc.replace("resource/view/imgAAsrc", "resource/view/img_src");
                }
                if(imgSrc.contains("/imgFFsrc")){
                    imgSrc = imgSrc.replace("/imgFFsrc","/fl_file");
                }

                int width = 0;
                int height = 0;

                // Uses the original source, not the rewritten imgSrc, because the HTML content
                // still holds the original src.
                String bounds = parseHtml(source);
                // bounds has the form "w;h". For example, style "width:120px;height:80.5px" gives
                // "120;80.5", which becomes 120 and 80.
                if(!StringUtils.isEmpty(bounds)){
                    String [] array = bounds.split(";");
                    float w = Float.valueOf(array[0]);
                    width = (int)w;
                    float h = Float.valueOf(array[1]);
                    height = (int)h;

                }

                // Converts px to device pixels. For example, 120x80 at density 2 becomes 240x160.
                // If either side is 0, the image falls back to the default square.
                if(width!=0&&height!=0){
                    float density = UIhelper.getDensity();
                    width = (int)(width*density);
                    height = (int)(height*density);
                }else{
                    width = DEFAULT_IMAGE_SIZE;
                    height = DEFAULT_IMAGE_SIZE;
                }

                int maxSize = MAX_IMAGE_SIZE;
                // Before layout the width is 0, so only the screen limit applies.
                if(container.getWidth()>0){
                    maxSize = Math.min(maxSize,container.getWidth());
                }

                // Scales the longer side down to maxSize keeping the ratio, e.g. 1000x500 with
                // maxSize 720 gives 720x360. Square images are shrunk by their width.
                if(width>=height&&width>maxSize){
                    float radio = width*1f/height;
                    width = maxSize;
                    height = (int)(width/radio);
                }else if(width<height&&height>maxSize){
                    float radio = height*1f/width;
                    height = maxSize;
                    width = (int)(height/radio);
                }

                // Sized now so that layout reserves the space before the bitmap arrives.
                UrlDrawable urlDrawable = new UrlDrawable();
                urlDrawable.setUrl(imgSrc);
                urlDrawable.setWidth(width);
                urlDrawable.setHeight(height);
                urlDrawable.setBounds(0, 0, width, height);

                // Returns at once. HtmlDrawableAware receives the loaded bitmap for this drawable
                // and view.
                loadBitmap(urlDrawable,container);


                drawable = urlDrawable;
            }


            return drawable;
        }


        /**
         * Decodes the base64 text after the prefix with BitmapFactory. Returns null on an
         * IOException or when the bytes are not a decodable image.
         */
        private Drawable getDrawableFromStream(String source) {
            BitmapDrawable drawable = null;
            Bitmap drawableIn = null;
            try{
                String stringImage = source.substring((KEY_FORMULA).length());
                BASE64Decoder decoder64 = new BASE64Decoder();
                byte[] b = decoder64.decodeBuffer((new ByteArrayInputStream(stringImage.getBytes())));

                drawableIn = BitmapFactory.decodeByteArray(b, 0,b.length);

                if(drawableIn!=null){
                    drawable = new BitmapDrawable(drawableIn);
                }

            }catch(IOException e){
                return drawable;
            }

            return drawable;
        }


        private void loadBitmap(UrlDrawable  urlDrawable,TextView textView){
            ViewAware htmlDrawableAware = new HtmlDrawableAware(urlDrawable,textView);
            ImageLoader.getInstance().displayImage(urlDrawable.getUrl(),htmlDrawableAware,htmlOptions);
        }



        /**
         * Returns "width;height" from the px values in the first matching img's style, using
         * DEFAULT_IMAGE_SIZE for a side that is not found. Returns null when no img matches, and
         * an empty string when the style is empty or has no "width".
         */
        private String parseHtml(String source){
            StringBuilder sb = new StringBuilder();
            Document doc = Jsoup.parse(content);

            // This is an attribute-contains selector, so any img whose src contains source
            // matches, and only the first match is used.
            String selector = "img[src*="+source+"]";

            Elements elements = doc.select(selector);

            if(elements.size()==0){
                return null;
            }

            Element element = elements.get(0);
            String wh = element.attr("style");

            if(StringUtils.isEmpty(wh)||!wh.contains("width")){
                return sb.toString();
            }


            // The lookbehind needs "width:" just before the number and the lookahead needs "px"
            // after it. For example, "width: 300 px" yields "300".
            Pattern p=Pattern.compile("(?<=width:)\\s*[0-9.]+\\s*(?=px)",Pattern.CASE_INSENSITIVE);
            Matcher m=p.matcher(wh);
            if(m.find()){
                sb.append(m.group().trim());
            }else{
                sb.append(DEFAULT_IMAGE_SIZE);
            }
            sb.append(";");

            p=Pattern.compile("(?<=height:)\\s*[0-9.]+\\s*(?=px)",Pattern.CASE_INSENSITIVE);
            m=p.matcher(wh);
            if(m.find()){
                sb.append(m.group().trim());
            }else {
                sb.append(DEFAULT_IMAGE_SIZE);
            }

            return sb.toString();
        }

    }


    /**
     * Maps the tap point to a character offset and fires the ClickableSpan found there.
     */
    private static class OnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            TextView tv = (TextView) v;
            CharSequence text = tv.getText();

            // Acts only on ACTION_UP and only when the text is a SpannedString.
            if(text instanceof  SpannedString && action == MotionEvent.ACTION_UP){
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Moves from view coordinates into layout coordinates by removing padding and
                // adding the scroll offset.
                x -= tv.getTotalPaddingLeft();
                y -= tv.getTotalPaddingTop();

                x += tv.getScrollX();
                y += tv.getScrollY();

                Layout layout = tv.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                text = (SpannedString)text;
                ClickableSpan [] link = ((SpannedString)text).getSpans(off,off,ClickableSpan.class);

                if(link.length!=0){

                    // When several spans cover the offset, the last one returned is used.
                    link[link.length - 1].onClick(tv);
                }
            }

            // Every touch is consumed, so the TextView's own touch handling never runs while this
            // listener is set.
            return true;
        }
    }
}
