/*
 * Builds a RelativeLayout menu item from unprefixed XML attributes when it is inflated. The item
 * has a centred label pinned to the bottom and an image stacked above it. It also stores its side
 * and distance relative to a home menu, which the animation code reads to work out how far to
 * slide it. The text and image can be replaced after inflation, and the label can be hidden while
 * an animation runs and shown again when it ends.
 */
package com.widget.path;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class PathSonMenu extends RelativeLayout {

    private TextView iconText;
    private ImageView iconImage;
    /**
     * These -1 starting values are always overwritten in init, where an absent attribute yields 0
     * instead.
     */
    private int resourceText = -1;
    private int resourceImage = -1;
    private int background = -1;
    private int textid = -1;
    private int textsize = -1;
    private int imgid = -1;
    /**
     * These hold the item's side and distance relative to the home menu; ZoomAnimation uses the
     * two flags to choose the sign of each distance.
     */
    private boolean isLeftOfHomeMenu;
    private boolean isAboveOfHomeMenu;
    private int xLengthToHomeMenu;
    private int yLengthToHomeMenu;

    public PathSonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The attributes are looked up with a null namespace, so they are the plain unprefixed
        // names in the layout XML. Any attribute that is missing or is not a resource reference
        // returns 0.
        resourceText = attrs.getAttributeResourceValue(null, "Text", 0);
        resourceImage = attrs.getAttributeResourceValue(null, "Image", 0);
        // TextID, TextSize and ImageID must be read before the child views are built, because
        // initTextView and initImageView read these fields.
        textid = attrs.getAttributeResourceValue(null, "TextID", 0);
        textsize = attrs.getAttributeResourceValue(null, "TextSize", 0);
        imgid = attrs.getAttributeResourceValue(null, "ImageID", 0);
        initTextView();
        // The label is added before the image, and the image's ABOVE rule finds the label through
        // textid.
        addView(iconText);
        initImageView();
        addView(iconImage);
        if (resourceText > 0) {
            String text = context.getResources().getString(resourceText);
            iconText.setText(text);
        }
        resourceImage = attrs.getAttributeResourceValue(null, "Image", 0);
        if (resourceImage > 0) {
            iconImage.setImageResource(resourceImage);
        }
        // The layout's own background is replaced only when the Background attribute is given.
        background = attrs.getAttributeResourceValue(null, "Background", 0);
        if (background > 0) {
            setBackgroundResource(background);
        }
    }

    private void initImageView() {
        iconImage = new ImageView(getContext());
        // The padding is 3 pixels on each side.
        iconImage.setPadding(3, 3, 3, 3);
        iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImage.setAdjustViewBounds(true);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This places the image above the view whose id is textid. When TextID is absent, textid
        // is 0, which RelativeLayout treats as no anchor.
        params.addRule(RelativeLayout.ABOVE, textid);
        iconImage.setLayoutParams(params);
        // The image gets an id only when ImageID was given.
        if (imgid > 0)
            iconImage.setId(imgid);
    }

    /**
     * Both setters do nothing while the child views are null; once the constructor has run, the
     * views always exist.
     */
    public void setImageResource(int resid) {
        if (this.iconImage != null) {
            this.iconImage.setImageResource(resid);
        }
    }

    public void SetText(int resid) {
        if (this.iconText != null) {
            this.iconText.setText(resid);
        }
    }

    private void initTextView() {
        iconText = new TextView(getContext());
        iconText.setTextColor(Color.BLACK);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This leaves 20 pixels of space under the label.
        params.bottomMargin = 20;
        iconText.setTextColor(Color.BLACK);
        // TextSize is read as a dimension resource and applied in pixels. Without it,
        // the font_h4 dimension is applied in pixels.
        if (textsize > 0) {
            // getDimensionPixelSize already converts the dimension to pixels, so the pixel unit
            // keeps it from being scaled a second time. For example, 16dp at density 2 gives 32.
            iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelSize(textsize));
        } else {
            iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelSize(R.dimen.font_h4));
        }
        iconText.setLayoutParams(params);
        // With no TextID attribute, the label gets id 0.
        iconText.setId(textid);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isLeftOfHomeMenu() {
        return isLeftOfHomeMenu;
    }

    /**
     * The setters return this so calls can be chained, as in
     * setLeftOfHomeMenu(true).setxLengthToHomeMenu(120).
     */
    public PathSonMenu setLeftOfHomeMenu(boolean isLeftOfHomeMenu) {
        this.isLeftOfHomeMenu = isLeftOfHomeMenu;
        return this;
    }

    public boolean isAboveOfHomeMenu() {
        return isAboveOfHomeMenu;
    }

    public PathSonMenu setAboveOfHomeMenu(boolean isAboveOfHomeMenu) {
        this.isAboveOfHomeMenu = isAboveOfHomeMenu;
        return this;
    }

    public int getxLengthToHomeMenu() {
        return xLengthToHomeMenu;
    }

    public PathSonMenu setxLengthToHomeMenu(int xLengthToHomeMenu) {
        this.xLengthToHomeMenu = xLengthToHomeMenu;
        return this;
    }

    public int getyLengthToHomeMenu() {
        return yLengthToHomeMenu;
    }

    public PathSonMenu setyLengthToHomeMenu(int yLengthToHomeMenu) {
        this.yLengthToHomeMenu = yLengthToHomeMenu;
        return this;
    }

    /**
     * These methods match the AnimationListener signatures, but the class implements no listener.
     * The label is hidden only if a caller forwards the animation start here, and it is shown
     * again on the end.
     */
    public void onAnimationStart(Animation animation) {
        iconText.setVisibility(View.INVISIBLE);
    }

    public void onAnimationEnd(Animation animation) {
        iconText.setVisibility(View.VISIBLE);
    }

}
