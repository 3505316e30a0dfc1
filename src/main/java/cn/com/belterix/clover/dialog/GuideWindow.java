/*
 * A popup that shows either a subclass's own layout or the default guide layout over the parent
 * view; tapping anywhere on it dismisses it.
 */
package cn.com.belterix.clover.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

/**
 * 引导窗口
 */
public class GuideWindow extends PopupWindowHelper {


    public GuideWindow(Context context, View parent) {
        super(context, parent);
    }

    @Override
    public View getView() {
        View view;
        int viewResId = getCustomView();
        // Subclasses return their own layout id from getCustomView, and -1 falls back to the
        // default guide layout.
        if (viewResId != -1) {
            view = LayoutInflater.from(mContext).inflate(viewResId, null);
        } else {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.interaction_guide, null);
        }
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * 自定义布局文件id，-1表示使用默认布局
     */
    protected int getCustomView(){
        return -1;
    }

    @Override
    public void show() {
        // Does nothing while the parent is not attached to a window, because showing a popup
        // without a window token fails.
        if (parent.getWindowToken() != null) { 
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } 
    }
}
