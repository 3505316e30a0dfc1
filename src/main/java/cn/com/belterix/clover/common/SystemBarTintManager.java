package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the system bars from KitKat on: the status bar is made translucent and a view of the
 * bar's height, in the tint colour, is laid over the top of the window's decor; the navigation
 * bar gets the same when the window already draws under it. The content is expected to keep
 * clear of the bar by the height getConfig() reports.
 */
public class SystemBarTintManager {

    public static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final Activity activity;
    private final SystemBarConfig config;
    private boolean statusBarTintEnabled;
    private boolean navBarTintEnabled;
    private View statusBarTintView;
    private View navBarTintView;
    private int tintColor = DEFAULT_TINT_COLOR;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
        this.config = new SystemBarConfig(activity.getResources());
    }

    /**
     * Shows or hides the tint behind the status bar; enabling it makes the status bar translucent.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        statusBarTintEnabled = enabled;
        if (enabled) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (statusBarTintView == null) {
                statusBarTintView = new View(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
                params.gravity = Gravity.TOP;
                statusBarTintView.setLayoutParams(params);
                statusBarTintView.setBackgroundColor(tintColor);
                ((ViewGroup) window.getDecorView()).addView(statusBarTintView);
            }
        }
        if (statusBarTintView != null)
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the tint behind the navigation bar; it only appears when the window draws
     * under a translucent navigation bar.
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        Window window = activity.getWindow();
        boolean translucentNav = (window.getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        navBarTintEnabled = enabled && translucentNav && config.getNavigationBarHeight() > 0;
        if (navBarTintEnabled && navBarTintView == null) {
            navBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, config.getNavigationBarHeight());
            params.gravity = Gravity.BOTTOM;
            navBarTintView.setLayoutParams(params);
            navBarTintView.setBackgroundColor(tintColor);
            ((ViewGroup) window.getDecorView()).addView(navBarTintView);
        }
        if (navBarTintView != null)
            navBarTintView.setVisibility(navBarTintEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Colour of both bar tints.
     */
    public void setTintColor(int color) {
        tintColor = color;
        if (statusBarTintView != null)
            statusBarTintView.setBackgroundColor(color);
        if (navBarTintView != null)
            navBarTintView.setBackgroundColor(color);
    }

    public boolean isStatusBarTintEnabled() {
        return statusBarTintEnabled;
    }

    public boolean isNavBarTintEnabled() {
        return navBarTintEnabled;
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    /**
     * Sizes of the system bars of this device, read from the framework's dimensions.
     */
    public static class SystemBarConfig {

        private final int statusBarHeight;
        private final int navigationBarHeight;

        private SystemBarConfig(Resources res) {
            statusBarHeight = getInternalDimensionSize(res, "status_bar_height");
            navigationBarHeight = getInternalDimensionSize(res, "navigation_bar_height");
        }

        private static int getInternalDimensionSize(Resources res, String key) {
            int resourceId = res.getIdentifier(key, "dimen", "android");
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }
}
