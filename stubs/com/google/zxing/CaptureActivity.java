/*
 * Stand-in for zxing's scanner screen, CaptureActivity. There is no camera here, so nothing is
 * scanned: the screen (built in code) shows the scanning frame, and the outcome comes from the
 * Intent that started it. When that Intent carries a scanned text under "result" (the extra
 * FleafWebView.onActivityResult reads), it is handed back under the same key with the result
 * code the caller expects: 200 for a bar code scan (key_page_type 3), 100 for a QR scan (any
 * other type). Without one the screen finishes with RESULT_CANCELED.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    /** The extra holding the scanned text, in the starting Intent and in the result. */
    public static final String KEY_RESULT = "result";
    /** 1: QR code (gate, repair form), 3: bar code. */
    public static final String KEY_PAGE_TYPE = "key_page_type";
    /** True when the caller started this screen for a result. */
    public static final String KEY_MODEL_SCAN = "key_model_scan";

    public static final int PAGE_TYPE_QR = 1;
    public static final int PAGE_TYPE_BAR_CODE = 3;

    /** The result codes FleafWebView.onActivityResult tells apart. */
    public static final int RESULT_QR_CODE = 100;
    public static final int RESULT_BAR_CODE = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        pageType = getIntent().getIntExtra(KEY_PAGE_TYPE, PAGE_TYPE_QR);
        setContentView(buildView());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    deliverScan();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Hands back the scanned text the starting Intent carries, or cancels. */
    private void deliverScan() {
        String scanned = getIntent().getStringExtra(KEY_RESULT);
        if (TextUtils.isEmpty(scanned)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(KEY_RESULT, scanned);
            data.putExtra(KEY_PAGE_TYPE, pageType);
            setResult(pageType == PAGE_TYPE_BAR_CODE ? RESULT_BAR_CODE : RESULT_QR_CODE, data);
        }
        finish();
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        TextView title = new TextView(this);
        title.setText(pageType == PAGE_TYPE_BAR_CODE ? "条码扫描" : "扫一扫");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(Color.parseColor("#2b2b2b"));
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        FrameLayout preview = new FrameLayout(this);
        View frame = new View(this);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(dp(2), Color.parseColor("#33cc66"));
        frame.setBackground(border);
        int side = dp(220);
        int frameHeight = pageType == PAGE_TYPE_BAR_CODE ? dp(120) : side;
        preview.addView(frame, new FrameLayout.LayoutParams(side, frameHeight, Gravity.CENTER));
        root.addView(preview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView hint = new TextView(this);
        hint.setText(pageType == PAGE_TYPE_BAR_CODE
                ? "将条码放入框内，即可自动扫描" : "将二维码放入框内，即可自动扫描");
        hint.setTextColor(Color.LTGRAY);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(dp(16), dp(16), dp(16), dp(32));
        root.addView(hint, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
