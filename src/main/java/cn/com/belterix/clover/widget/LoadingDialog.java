/*
 * Modal loading indicator whose image background frame animation runs only while the dialog is on
 * screen.
 */
package cn.com.belterix.clover.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

public class LoadingDialog extends Dialog {

    private ImageView ivloading;
    private AnimationDrawable anim;

    public LoadingDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Only this constructor applies the mydialog style, inflates dialog_loading and finds
     * ivloading.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.mydialog);
        setContentView(R.layout.dialog_loading);
        ivloading = (ImageView) findViewById(R.id.iv_dialog_loading);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
            anim = (AnimationDrawable) ivloading.getBackground();
            // Stopping first makes start() replay the animation from its first frame.
            anim.stop();
            anim.start();
        }
    }

    /**
     * Stops the animation and then dismisses, so the dialog is removed rather than just made
     * invisible.
     */
    @Override
    public void hide() {
        if(anim!=null){
            anim.stop();
        }
        if (isShowing()) {
            dismiss();
        }

    }

}
