/*
 * Configurable dialog on the dialog_listview layout: a title and scrolling content, plus optional
 * positive and negative buttons, an edit box and an icon row, each revealed by its setter. Both
 * public constructors run the private setup, which hides the buttons and sizes the dialog to the
 * window width less two margins; setters return this for chaining. hide notifies an
 * OnDialogDisplayListener and then really dismisses. show and onStop notify it too, so one close
 * through hide reports onDialogHide twice.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import com.tools.PhoneUtils;

/**
 * 自定义Dialog
 * <p/>
 * 具有两个按钮.
 */
public class FoxConfirmDialog extends Dialog {

    private Context context;
    private LinearLayout llDialog;
    private TextView tvTitle;
    private Button btnNegative;
    private Button btnPositive;
    private TextView tvContent;
    private EditText etMessage;
    private LinearLayout hasIconLayout;
    private ImageView imgIcon;
    private TextView tvDesc;
    private OnDialogDisplayListener onDialogDisplayListener;
    /**
     * 数据加载完毕
     */
    public static final int VIEW_STATE_DATA_FLUSHED = 0;
    /*点击按钮时，是否消失*/
    private boolean dimissEnable = true;

    /**
     * Needs an Activity context because of the cast for window width; every public constructor
     * passes through here.
     */
    private FoxConfirmDialog(Context context) {
        super(context, R.style.FoxDialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_listview);
        llDialog = (LinearLayout) findViewById(R.id.dialog);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        btnNegative = (Button) findViewById(R.id.dialog_button_negative);
        btnPositive = (Button) findViewById(R.id.dialog_button_positive);
        tvContent = (TextView) findViewById(R.id.dialog_content);
        // Lets long content scroll inside the text view instead of growing the dialog.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        etMessage = (EditText) findViewById(R.id.dialog_et);

        hasIconLayout = (LinearLayout) findViewById(R.id.has_icon_layout);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        tvDesc = (TextView) findViewById(R.id.tv_desc);

        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        // For instance, a 720-pixel window and a 24-pixel margin give 672 pixels.
        int width = PhoneUtils.getWindowWidth((Activity) context) - margin * 2;
        llDialog.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Buttons stay hidden until a click listener is set, so a dialog with no listeners shows
        // neither.
        btnPositive.setVisibility(View.GONE);
        btnNegative.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

    }

    public FoxConfirmDialog(Context context, int resourceId, int contentId) {
        this(context, context.getString(resourceId), context.getString(contentId));
    }

    public FoxConfirmDialog(Context context, String title, String content) {
        this(context);
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    private FoxConfirmDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private FoxConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public FoxConfirmDialog setOnPositiveButtonClickListener(final DialogInterface.OnClickListener onPositiveButtonClickListener) {
        btnPositive.setVisibility(View.VISIBLE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once setDismissDisable has run, a positive click leaves the dialog up and only
                // calls the listener.
                if (dimissEnable) {
                    hide();
                }
                if (onPositiveButtonClickListener != null) {
                    // Both buttons pass VIEW_STATE_DATA_FLUSHED (0) as which, not the platform's
                    // BUTTON_POSITIVE or BUTTON_NEGATIVE codes.
                    onPositiveButtonClickListener.onClick(FoxConfirmDialog.this, VIEW_STATE_DATA_FLUSHED);
                }
            }
        });
        return this;
    }

    /**
     * 点击确定按钮时不关闭对话框
     */
    public void setDismissDisable() {
        // The flag is read at click time, so this may be called before or after the listener is
        // set, and it affects only the positive button.
        dimissEnable = false;
    }

    public FoxConfirmDialog setOnNegativeButtonClickListener(final DialogInterface.OnClickListener onNegativeButtonClickListener) {
        btnNegative.setVisibility(View.VISIBLE);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores dimissEnable: a negative click always closes the dialog.
                hide();
                if (onNegativeButtonClickListener != null) {
                    onNegativeButtonClickListener.onClick(FoxConfirmDialog.this, VIEW_STATE_DATA_FLUSHED);
                }
            }
        });
        return this;
    }


    public FoxConfirmDialog setPositiveButtonText(int resourceId) {
        return setPositiveButtonText(context.getString(resourceId));
    }

    public FoxConfirmDialog setPositiveButtonText(String text) {
        if (btnPositive != null) {
            btnPositive.setText(text);
        }
        return this;
    }

    public FoxConfirmDialog setNegativeButtonText(int resourceId) {
        if (btnNegative != null) {
            btnNegative.setText(context.getString(resourceId));
        }
        return this;
    }

    public FoxConfirmDialog setNegativeButtonText(String text) {
        if (btnNegative != null) {
            btnNegative.setText(text);
        }
        return this;
    }

    public void setContent(String content) {
        if (tvContent != null) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
    }

    @Override
    public void hide() {
        if (onDialogDisplayListener != null) {
            onDialogDisplayListener.onDialogHide();
        }
        // The window is removed rather than made invisible, so onStop follows and reports
        // onDialogHide a second time.
        super.dismiss();
    }

    @Override
    public void show() {
        // Listeners hear of the show before the window appears.
        if (onDialogDisplayListener != null) {
            onDialogDisplayListener.onDialogShow();
        }
        super.show();
    }

    @Override
    protected void onStop() {
        // Covers closes that bypass hide, such as touching outside or pressing back, which dismiss
        // without the override.
        if (onDialogDisplayListener != null) {
            onDialogDisplayListener.onDialogHide();
        }
        super.onStop();
    }

    public FoxConfirmDialog setOnDialogDisplayListener(OnDialogDisplayListener onDialogDisplayListener) {
        this.onDialogDisplayListener = onDialogDisplayListener;
        return this;
    }

    /**
     * 设置有一个编辑框
     *
     * @return 返回一个EditView
     */
    public EditText setEditTextVisbile() {
        // Returns the same EditText as getEditView, so its text can be read later through either.
        etMessage.setVisibility(View.VISIBLE);
        return etMessage;
    }

    /**
     * 设置有一个有icon的layout
     */
    public void setHasIconLayoutVisbile() {
        // Only reveals the row; its views are filled through getIconImageView and
        // getIconDescription.
        hasIconLayout.setVisibility(View.VISIBLE);
    }

    public ImageView getIconImageView() {
        return imgIcon;
    }

    public TextView getIconDescription() {
        return tvDesc;
    }

    /**
     * 设置textview最少有几行
     *
     * @param minLines
     */
    public void setTextViewContentMinLines(int minLines) {
        tvContent.setMinLines(minLines);
    }

    public void hideContentTextView() {
        // setContent makes the content visible again after this.
        tvContent.setVisibility(View.GONE);
    }

    public EditText getEditView() {
        return etMessage;
    }

    /**
     * onDialogShow fires before each show; onDialogHide fires from hide and from onStop.
     */
    public interface OnDialogDisplayListener {
        public void onDialogHide();

        public void onDialogShow();

    }
}
