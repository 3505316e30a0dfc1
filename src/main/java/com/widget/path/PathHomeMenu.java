package com.widget.path;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Wraps one centred ImageView whose image, background and id come from the unprefixed XML
 * attributes "Image", "Background" and "ImageID".
 */
public class PathHomeMenu extends RelativeLayout{

	// contains the images
	private ImageView iconImage;
	// image set to default, or other image
	private int resourceImage = -1;
	// Background image
	private int background = -1;
	// imgView id
	private int imgid = -1;

	public PathHomeMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Set attributes image, background and init the subviews
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		
        // Both ids must be read before initImageView, which applies imgid while building the view;
        // reading ImageID later would leave the child without an id.
        resourceImage = attrs.getAttributeResourceValue(null, "Image", 0);
        imgid = attrs.getAttributeResourceValue(null, "ImageID", 0);
		// init UI .. with a empty image view centered in the middle of the parent
		initImageView();

		addView(iconImage);

		// get image and set
		resourceImage = attrs.getAttributeResourceValue(null, "Image", 0);
		// A missing attribute yields 0, so only positive ids are applied and the XML-free view
		// stays blank.
		if (resourceImage > 0) {
			iconImage.setImageResource(resourceImage);
		}

		// get background and set (if its not set the parent will have one)
		background = attrs.getAttributeResourceValue(null, "Background", 0);
		if (background > 0) {
			setBackgroundResource(background);
		}
	}

	/**
	 * Set main imageView atributes
	 */
	private void initImageView() {
		iconImage = new ImageView(getContext());
		iconImage.setPadding(3, 3, 3, 3);
		iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconImage.setAdjustViewBounds(true);

		// Set rules to center the image
		final LayoutParams layoutParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconImage.setLayoutParams(layoutParams);
		
		// The id is only set when positive, so without an ImageID attribute the child keeps no id.
		if(imgid > 0) {
			iconImage.setId(imgid);
		}
	}

	/**
	 * Safe to call before init only in the sense that a missing iconImage is skipped; after
	 * construction it is always set.
	 */
	public void setImageResource(int resid) {
		if (iconImage != null) {
			iconImage.setImageResource(resid);
		}
	}
}
