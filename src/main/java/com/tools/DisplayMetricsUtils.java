package com.tools;

import android.content.Context;

/**
 * Pixel and density-independent unit conversions.
 */
public class DisplayMetricsUtils {

    /** Pixels to density-independent pixels, rounded: 720px on a 2.0 density screen gives 360. */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
