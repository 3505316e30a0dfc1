package cn.com.belterix.clover.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popup windows: the subclass builds the content in getView and places the
 * window in show; the window (popupWindow) is made at construction, filling the screen, focusable,
 * and closed by a touch outside its content's window or the back key.
 */
public abstract class PopupWindowHelper {

    protected Context mContext;
    /** The view the window is shown over or under. */
    protected View parent;
    protected PopupWindow popupWindow;

    public PopupWindowHelper(Context context, View parent) {
        this.mContext = context;
        this.parent = parent;
        init();
    }

    /**
     * Builds the window around getView(); called once from the constructor.
     */
    public void init() {
        View view = getView();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background is needed for outside touches and the back key to close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The window's content.
     */
    public abstract View getView();

    /**
     * Shows the window at its place.
     */
    public abstract void show();

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }
}
