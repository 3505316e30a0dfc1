/*
 * Arranges pictures in a grid whose shape depends on how many there are: one to three in a single
 * row, four in a two-by-two block, and five or more in rows of three. Pictures come either from
 * the children declared in XML or, when the withPool attribute is set, from views the
 * GalleryAdapter builds in setAdapter. onMeasure chooses the picture width and height and the
 * view's total height, and saves the paddings. onLayout reuses those saved fields to place each
 * picture, so layout depends on the most recent measure. Clicks on adapter-built views report the
 * child index and the adapter's data to the listener.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.listener.OnTweetActionListener;

import com.utils.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoogleGallery extends RelativeLayout implements OnClickListener {

    public static final String TAG = "GoogleGallery";

    /**
     * Width-to-height ratio used for landscape cells and for a single picture that has no
     * drawable.
     */
    public static final float picRate = 1.33f;

    private int picInterval = 5;

    private int picWidth, picHeight;

    private int picCount = 0;

    private List<View> pictures;

    /**
     * Read from styled attribute index 0; when true, the pictures are adapter views rather than
     * XML children.
     */
    private boolean withPool;

    public GoogleGallery(Context context) {
        super(context);
        init(context, null);
    }

    public GoogleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GoogleGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * set the adapter and rebuild the pictures
     */
    public void setAdapter(GalleryAdapter adapter) {
        mAdapter = adapter;
        // While inLayout is set, onMeasure skips its sizing so the children can be swapped.
        inLayout = true;
        if (getChildCount() > 0) {
            // Each old child goes back to the adapter before removal. With a null adapter the
            // children are dropped without recycling, and flushPictures then rebuilds from
            // whatever remains.
            for (int i = 0; i < getChildCount(); i++) {
                if (adapter != null) {
                adapter.recycle(getChildAt(i));
                }
            }
            removeAllViews();
        }
        flushPictures();
        inLayout = false;
        requestLayout();
    }

    private GalleryAdapter     mAdapter;

    private OnTweetActionListener mListener;

    public void setOnItemClickListener(OnTweetActionListener click) {
        mListener = click;
    }

    /**
     * init Attributes
     */
    private void init(Context context, AttributeSet attrs) {
        
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.google_gallery);
        // Index 1 is the gap in pixels, defaulting to 5. maxHeight caps a single picture at two
        // fifths of the screen height reported by UIhelper.
        picInterval = arr.getDimensionPixelSize(1, 5);
        withPool = arr.getBoolean(0, false);
        maxHeight = UIhelper.getScreenHeight() * 2 / 5;
        arr.recycle();
    }

    private void flushPictures() {
        // Without a pool, pictures takes a snapshot of the current children. With a pool, each
        // adapter view is added with this gallery as its click listener, and an empty adapter
        // hides the whole gallery.
        if (!withPool) {
            pictures = new ArrayList<View>();
            for (int i = 0; i < getChildCount(); i++) {
                pictures.add(getChildAt(i));
            }
        } else if (mAdapter != null) {
            int count = mAdapter.getCount();
            if (count == 0) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
                for (int i = 0; i < count; i++) {
                    View view = mAdapter.getView(i);
                    view.setOnClickListener(this);
                    this.addView(view);
                }
            }
        }
    }

    private int width, height, paddingLeft, paddingRight, paddingTop, paddingBottom;

    private boolean inLayout;

    private void flushPicturesCount() {
        if (!withPool) {
            picCount = 0;
            // Only visible XML children are counted, while adapter mode counts every adapter item.
            for (int i = 0; i < pictures.size(); i++) {
                if (pictures.get(i).getVisibility() == View.VISIBLE) {
                    picCount++;
                }
            }
        } else if (mAdapter != null) {
            picCount = mAdapter.getCount();
        }
    }

    private int scaleH;
    private int maxHeight;
    /**
     * Computes the height of a lone picture from its drawable's aspect ratio, narrowing picWidth
     * to the drawable's width so small images are not stretched. Example: a 400 x 300 drawable on
     * a phone with picWidth 720 gives picWidth 400 and height 300. A 300 x 900 drawable gives
     * height 900, which is then capped at maxHeight.
     */
    private int calSingleImageHeight(){
        ImageView imageChild = (ImageView)getChildAt(0);
        Drawable drawable = imageChild.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            
            int realW = drawable.getIntrinsicWidth();
            int realH = imageChild.getDrawable().getIntrinsicHeight();
            
            // On tablets the drawable size is tripled before it is compared with picWidth.
            if(UIhelper.isPad(getContext())){
                realW *= 3;
                realH *= 3;
            }
            
            if(realW < picWidth){
                picWidth = realW;
            }
            
            scaleH = picWidth * realH / realW;
            if(maxHeight > 0 && maxHeight < scaleH){
                scaleH = maxHeight;
            }
            
        } else {
            // Without a usable drawable, the height falls back to picWidth / 1.33.
            scaleH = (int) (picWidth / picRate);
        }
        return scaleH;
    }
    

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!withPool && pictures == null) {
            flushPictures();
        }
        flushPicturesCount();
        // With no pictures, or during setAdapter, the size from super.onMeasure is kept.
        if (picCount == 0 || inLayout) {
            return;
        }

        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        width = getMeasuredWidth();
        if (picCount < 4) {
            if (picCount < 3) {
                // Example with width 1080, no padding and a gap of 5: one picture gets 720 px, the
                // two-thirds width, and two pictures get squares of (720 - 5) / 2 = 357 px.
                picWidth = (width * 2 / 3 - picInterval * (picCount - 1) - paddingLeft - paddingRight) / picCount;
            } else {
                // Three pictures use the full width: (1080 - 10) / 3 = 356 px squares.
                picWidth = (width - picInterval * 2 - paddingLeft - paddingRight) / 3;
            }
            // a single picture keeps the aspect ratio of its drawable
            if (picCount > 1) {
                picHeight = picWidth;
            } else {
                picHeight = calSingleImageHeight();
            }
            height = picHeight + paddingBottom + paddingTop;
        } else if (picCount < 5) {
            // Four pictures form two columns; at width 1080 each cell is 537 px wide and 537 /
            // 1.33 = 403 px tall.
            picWidth = (width - picInterval - paddingLeft - paddingRight) / 2;
            picHeight = (int) (picWidth / picRate);
            height = picHeight * 2 + picInterval + paddingBottom + paddingTop;
        } else {
            picWidth = (width - picInterval * 2 - paddingLeft - paddingRight) / 3;
            // Five or six pictures are square, while seven or more use the 1.33 ratio.
            if(picCount > 6){
                picHeight = (int) (picWidth / picRate);
            }else{
                picHeight = picWidth;
            }
            
            // Rows = (n - 3) / 3 + (n % 3 > 0 ? 2 : 1), so 5 and 6 give 2 rows and 7 to 9 give 3.
            // Each row adds one gap, including the last row.
            height = (picHeight + picInterval) * ((picCount - 3) / 3 + (picCount % 3 > 0 ? 2 : 1)) + paddingBottom + paddingTop;
        }
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (picCount > 0) {
            // Uses the paddings saved in onMeasure rather than reading them again.
            layoutPictures(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private void layoutPictures(int l, int t, int r, int b) {
        View pic = null;
        int left, top;
        if (picCount < 4) {
            for (int i = 0; i < picCount; i++) {
                if (withPool) {
                    pic = getChildAt(i);
                } else {
                    pic = pictures.get(i);
                }
                // Fewer than four pictures always fit in one row, so i / 3 stays 0.
                left = l + (picWidth + picInterval) * (i % 3);
                top = t + (picHeight + picInterval) * (i / 3);
                pic.layout(left, top, left + picWidth, top + picHeight);
            }
        } else if (picCount < 5) {
            for (int i = 0; i < picCount; i++) {
                if (withPool) {
                    pic = getChildAt(i);
                } else {
                    pic = pictures.get(i);
                }
                left = l + (picWidth + picInterval) * (i % 2);
                top = t + (picHeight + picInterval) * (i / 2);
                pic.layout(left, top, left + picWidth, top + picHeight);
            }
        } else {
            for (int i = 0; i < picCount; i++) {
                if (withPool) {
                    pic = getChildAt(i);
                } else {
                    pic = pictures.get(i);
                }
                left = l + (picWidth + picInterval) * (i % 3);
                top = t + (picHeight + picInterval) * (i / 3);
                pic.layout(left, top, left + picWidth, top + picHeight);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Children are added in adapter order after removeAllViews, so in adapter mode
        // indexOfChild equals the adapter position.
        if (mListener != null)
            mListener.onGalleryItemClicked(indexOfChild(v), mAdapter.getData());
    }
}
