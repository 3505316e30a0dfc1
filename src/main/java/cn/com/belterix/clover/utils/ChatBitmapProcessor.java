/*
 * Turns a chat image into a thumbnail shaped like a chat bubble. It scales the image so its longer
 * side fits the maximum size, doubles the size if the result is small, then multiplies the image
 * onto the bubble drawable so the bubble's outline and transparency apply. The view type picks the
 * left or right bubble.
 */
package cn.com.belterix.clover.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.tools.BitmapUtils;
import com.utils.ImageProcessor;

public class ChatBitmapProcessor implements ImageProcessor {

    public static final int MAX_PIC_WIDTH;
    public static final int MAX_PIC_HEIGHT;
    private static final int MIN_SIZE;
    
    static {
    	// This runs at class load, so the app context must already exist; MIN_SIZE is a quarter of
    	// the maximum area.
    	Resources res = AppContext.getInstance().getResources();
    	MAX_PIC_WIDTH = res.getDimensionPixelSize(R.dimen.single_pic_max_width);
    	MAX_PIC_HEIGHT = res.getDimensionPixelSize(R.dimen.single_pic_max_heigth);
    	MIN_SIZE = MAX_PIC_WIDTH*MAX_PIC_HEIGHT/4;
    }

    private int viewType;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public ChatBitmapProcessor(int viewType, String url) {
        this.viewType = viewType;
    }

    @Override
    public Bitmap process(Bitmap input) {
        int thumbWidth = 0;
        int thumbHieght = 0;
        float widthToHeightFactor = (float) input.getWidth() / input.getHeight();
		// Landscape images take the maximum width, and square or portrait ones take the maximum
		// height. With a 200 by 300 maximum, a 400 by 100 image gives 200 by 50, which is below
		// the 15000 minimum, so it becomes 400 by 100.
		if (input.getWidth() > input.getHeight()) {
            thumbWidth = MAX_PIC_WIDTH;
            thumbHieght = (int) (thumbWidth / widthToHeightFactor);
        } else {
        	thumbHieght = MAX_PIC_HEIGHT;
        	thumbWidth = (int) (thumbHieght * widthToHeightFactor);
        }
        if(thumbWidth*thumbHieght < MIN_SIZE) {
        	thumbWidth *= 2;
        	thumbHieght *= 2;
        }
        if (null != input && input.isRecycled()) {
			return null;
		}
        Bitmap new_bm = Bitmap.createScaledBitmap(input, thumbWidth,
				thumbHieght, false);
        Bitmap result = Bitmap.createBitmap(thumbWidth, thumbHieght,
				Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 0 is the left (received) bubble
        int drawableId = viewType == 0 ? R.drawable.balloon_left_white
				: R.drawable.chat_right_border;
        Bitmap bitmap = BitmapUtils.drawableToBitamp(AppContext.getInstance().getResources().getDrawable(drawableId), thumbWidth, thumbHieght);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // MULTIPLY keeps alpha only where both layers are opaque, so areas outside the bubble stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));// 相乘
        canvas.drawBitmap(new_bm, 0, 0, paint);
        return result;
    }
}
