/*
 * Shows a title and a list, filled by a caller-supplied BaseAdapter, in a dialog that closes on
 * touches outside it and is sized to the window width minus a margin on each side. Outside code
 * can only use the two-argument constructor; it runs the private layout constructor first and then
 * attaches the adapter. The button setters wrap the caller's DialogInterface listener so that the
 * dialog is hidden before that listener runs, and 0 is passed as the which argument.
 * notifyDataSetChanged forwards to the adapter so that the list redraws after the caller changes
 * its data.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import com.tools.PhoneUtils;

public class classFileDialog extends Dialog {

    public static final int VIEW_STATE_DATA_FLUSHED = 0;

    private BaseAdapter adapter;

    private LinearLayout llDialog;
    private TextView tvTitle;
    private Button btnPositive;
    private Button btnNegative;
    private ListView lvContent;

    private classFileDialog(Context context) {
        super(context, R.style.FoxDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.class_file_dialog);

        llDialog = (LinearLayout) findViewById(R.id.dialog);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        btnNegative = (Button) findViewById(R.id.dialog_button_negative);
        btnPositive = (Button) findViewById(R.id.dialog_button_positive);
        lvContent = (ListView) findViewById(R.id.dialog_listview);

        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        // The context is cast to Activity here, so passing any other kind of Context fails with a
        // ClassCastException.
        int width = PhoneUtils.getWindowWidth((Activity) context) - margin * 2;

        llDialog.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public classFileDialog(Context context,BaseAdapter adapter) {
        this(context);
        // With a null adapter the dialog is still built but the list stays empty, getAdapter
        // returns null and notifyDataSetChanged does nothing.
        if (adapter == null) {
            return;
        }
            this.adapter = adapter;
            lvContent.setAdapter(adapter);
    }

    /**
     * These two constructors skip setContentView and the view lookups, so every view field stays
     * null when either is used.
     */
    private classFileDialog(Context context, int theme) {
        super(context, theme);
    }

    private classFileDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only the positive button is made visible here; the negative button keeps whatever visibility
     * the layout gives it.
     */
    public void setOnPositiveButtonClickListener(final DialogInterface.OnClickListener onPositiveButtonClickListener) {
        btnPositive.setVisibility(View.VISIBLE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the dialog attached, so the same instance can be shown again; the
                // listener runs only after hiding and must not be null, or the click throws.
                classFileDialog.this.hide();
                onPositiveButtonClickListener.onClick(classFileDialog.this, 0);
            }
        });
    }

    public void setOnNegativeButtonClickListener(final DialogInterface.OnClickListener onNegativeButtonClickListener) {
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classFileDialog.this.hide();
                onNegativeButtonClickListener.onClick(classFileDialog.this, 0);
            }
        });
    }


    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void notifyDataSetChanged(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Item clicks go straight to the caller's listener without hiding the dialog.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        lvContent.setOnItemClickListener(onItemClickListener);
    }

    public void setTitle(String title){
        tvTitle.setText(title);
    }
}
