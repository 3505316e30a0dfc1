/*
 * Builds a dialog from the dialog_admin_pub_noitce layout with a title, content, two optional
 * buttons and a "no longer" tip. The constructor inflates the layout and sizes it to the window
 * width less two margins. The setters then fill in text and reveal buttons. Tapping the tip greys
 * it out and stores true under key_disable_admin_pub_notice_dialog in the app's shared
 * preferences.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import com.tools.PhoneUtils;

public class AdminPublishNoticeDialog extends Dialog {

  private Context context;
  private LinearLayout llDialog;
  private Button btnNegative, btnPositive;
  private TextView tvTitle, tvContent, tvNoLongerTips;


  /**
   * The context must be an Activity, since init casts it to read the window width.
   */
  public AdminPublishNoticeDialog(Context context) {
    super(context, R.style.FoxDialog);
    this.context = context;
    init();
  }

  private void init() {
    setCanceledOnTouchOutside(true);
    setContentView(R.layout.dialog_admin_pub_noitce);
    int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
    // For example, a 1080-pixel window with a 40-pixel margin gives a 1000-pixel-wide dialog.
    int width = PhoneUtils.getWindowWidth((Activity) context) - margin * 2;
    llDialog = (LinearLayout) findViewById(R.id.dialog);
    llDialog.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    tvTitle = (TextView) findViewById(R.id.dialog_title);
    tvContent = (TextView) findViewById(R.id.dialog_content);
    tvNoLongerTips = (TextView) findViewById(R.id.dialog_no_longer_tips);
    btnPositive = (Button) findViewById(R.id.dialog_button_positive);
    btnNegative = (Button) findViewById(R.id.dialog_button_negative);
    tvNoLongerTips.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disabling the tip after one tap stops the preference write from repeating.
        tvNoLongerTips.setTextColor(context.getResources().getColor(R.color.gray));
        tvNoLongerTips.setEnabled(false);
        AppContext.getSharedPreferenceUtils().put("key_disable_admin_pub_notice_dialog", true);
      }
    });
  }

  public void setTitle(String title) {
    if (tvTitle != null) {
      // Visibility is forced on here, whatever the layout's default is.
      tvTitle.setVisibility(View.VISIBLE);
      tvTitle.setText(title);
    }
  }

  public void setContent(String content) {
    if (tvContent != null) {
      tvContent.setVisibility(View.VISIBLE);
      tvContent.setText(content);
    }
  }

  public void setOnNegativeButtonClickListener(final DialogInterface.OnClickListener onNegativeButtonClickListener) {
    if (btnNegative != null) {
      // A button appears only once a listener is attached, even a null one; its click hides the
      // dialog before calling back with which set to 0.
      btnNegative.setVisibility(View.VISIBLE);
      btnNegative.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hide();
          if (onNegativeButtonClickListener != null) {
            onNegativeButtonClickListener.onClick(AdminPublishNoticeDialog.this, 0);
          }
        }
      });
    }
  }

  public void setOnPositiveButtonClickListener(final DialogInterface.OnClickListener onPositiveButtonClickListener) {
    if (btnPositive != null) {
      // Same pattern as the negative button: hide first, then report which as 0.
      btnPositive.setVisibility(View.VISIBLE);
      btnPositive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hide();
          if (onPositiveButtonClickListener != null) {
            onPositiveButtonClickListener.onClick(AdminPublishNoticeDialog.this, 0);
          }
        }
      });
    }
  }

}
