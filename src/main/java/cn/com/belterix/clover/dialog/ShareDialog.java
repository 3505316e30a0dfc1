/*
 * Builds a dialog with a title, a content line, a tip line, one text field and positive and
 * negative buttons, all looked up in the constructor from a single layout whose root width is tied
 * to the screen. Callers set texts, the tip colour and listeners after construction, then read the
 * typed text back with getEditTextValue. The three listener setters return the dialog so calls can
 * be chained, while the text setters return nothing. A null listener or watcher is ignored,
 * leaving any earlier one in place.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

public class ShareDialog extends Dialog {
    private LinearLayout llDialog;
    private TextView dialog_title;
    private TextView dialog_content;
    private TextView dialog_tip;
    private EditText dialog_et;
    private Button dialog_button_positive;

    private Button dialog_button_negative;

    public ShareDialog(Context context) {
        super(context, R.style.FoxDialog);
        setContentView(R.layout.dialog_share_main);

        // The margin is taken off both sides, so with a 1080 px screen and a 40 px margin the
        // dialog root becomes 1000 px wide.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        int width = UIhelper.getScreenWidth() - margin * 2;

        llDialog = (LinearLayout) findViewById(R.id.dialog);
        // These layout params replace whatever width the layout file declared, so the dialog
        // follows the computed width while its height wraps the content.
        llDialog.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_tip = (TextView) findViewById(R.id.dialog_tip);
        dialog_et = (EditText) findViewById(R.id.dialog_et);

        dialog_button_positive = (Button) findViewById(R.id.dialog_button_positive);
        dialog_button_negative = (Button) findViewById(R.id.dialog_button_negative);
    }

    public ShareDialog setOnNegativeButtonClickListener(View.OnClickListener onNegativeButtonClickListener) {
        if (onNegativeButtonClickListener != null) {
            dialog_button_negative.setOnClickListener(onNegativeButtonClickListener);
        }
        return this;
    }

    public ShareDialog setOnPositiveButtonClickListener(View.OnClickListener onPositiveButtonClickListener) {
        if (onPositiveButtonClickListener != null) {
            dialog_button_positive.setOnClickListener(onPositiveButtonClickListener);
        }
        return this;
    }

    /**
     * Watchers are added, not replaced: calling this twice leaves both watchers reacting to each
     * edit.
     */
    public ShareDialog setETTextWatcher(TextWatcher watcher){
        if(watcher != null){
            dialog_et.addTextChangedListener(watcher);
        }
        return this;
    }

    public void setETHint(String hint){
        dialog_et.setHint(hint);
    }

    public void setTitle(String title){
        dialog_title.setText(title);
    }

    public void setContent(String content){
        dialog_content.setText(content);
    }

    public void setNegativeButtonText(String value){
        dialog_button_negative.setText(value);
    }

    public void setPositiveButtonText(String value){
        dialog_button_positive.setText(value);
    }

    public void setTipText(String tip){
        dialog_tip.setText(tip);
    }

    public void setTipColor(int color){
        dialog_tip.setTextColor(color);
    }

    /**
     * Gives the current text of the field, an empty string if nothing was typed.
     */
    public String getEditTextValue(){
        return dialog_et.getText().toString();
    }

}
