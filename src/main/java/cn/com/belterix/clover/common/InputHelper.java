/*
 * Resizes an activity's content view when the soft keyboard appears or hides. The constructor
 * attaches a global layout listener to the first child of android.R.id.content. On each layout
 * pass the visible window height is compared with the root view height, and the child's layout
 * height is set to whichever fits. When the keyboard shows, the optional focus target then gets
 * focus.
 */
package cn.com.belterix.clover.common;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.torrevio.view.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * 监听输入框弹出键盘遮挡内容处理
 */
public class InputHelper {
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<View> mChildOfContentRef;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private FocusTarget target;
    private int tabHeight = 0;

    @SuppressWarnings("deprecation")
	private InputHelper(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContentRef = new WeakReference<>(content.getChildAt(0));
        // The content's first child must already exist and sit in a FrameLayout, or these calls
        // and the cast below fail.
        mChildOfContentRef.get().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContentRef.get().getLayoutParams();
    }

    /**
     * Each call attaches another listener, so call it once per activity and keep the instance to
     * set the target and tab height.
     */
    public static InputHelper assistActivity(BaseActivity activity) {
        return new InputHelper(activity);
    }

    public void setTarget(FocusTarget target) {
        this.target = target;
    }

    private void possiblyResizeChildOfContent() {
        if(activityRef.get() == null || mChildOfContentRef.get() == null)
            return;

        // No resizing happens while isbDark() returns true.
        if( activityRef.get().isbDark()) return;

        int usableHeightNow = computeUsableHeight();
        // An unchanged height is skipped, so each transition is applied once.
        if(usableHeightNow > 5*1024 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        boolean showInput = false;
        int usableHeightSansKeyboard = mChildOfContentRef.get().getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // A gap over a sixth of the root height counts as the keyboard showing: with root 1920 and
        // usable 1100, the gap of 820 exceeds 320.
        if (heightDifference > (usableHeightSansKeyboard / 6)) {
            // keyboard probably just became visible
            frameLayoutParams.height = usableHeightNow;
            showInput = true;
        } else {
            // keyboard probably just became hidden
            frameLayoutParams.height = usableHeightSansKeyboard;
        }
        mChildOfContentRef.get().requestLayout();
        usableHeightPrevious = usableHeightNow;
        if(target != null && showInput)
            target.getFocusView().requestFocus();
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContentRef.get().getWindowVisibleDisplayFrame(r);
        // Uses the frame's bottom plus tabHeight, not the frame's height, so only the bottom edge
        // moves the result.
        return r.bottom - r.top > 5 * 1024 ? r.bottom - r.top : r.bottom + tabHeight;
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
    }

    public interface FocusTarget{
        View getFocusView();
    }
}
