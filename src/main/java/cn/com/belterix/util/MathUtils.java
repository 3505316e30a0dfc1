package cn.com.belterix.util;

import android.content.Context;

/**
 * Unit conversions for layout code.
 */
public class MathUtils {

    /** Density-independent pixels to pixels, rounded: 40dp on a 2.0 density screen gives 80. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** Degrees to radians: 180 gives PI. */
    public static double degree2Radians(double degree) {
        return degree * Math.PI / 180.0;
    }
}
