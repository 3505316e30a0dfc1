/*
 * The app's scanner screen (zxing's CaptureActivity as the app has it), with its camera part a
 * stand-in: there is no camera here, so the screen (built in code) shows the scanning frame and
 * the decoded text comes in the Intent that started it, under "result". A caller that waits for a
 * result gets that text back under the same key with the result code it expects: a web page's scan
 * (key_model_scan) 200 for a bar code (key_page_type 3) and 100 for a QR code (any other type),
 * the others (Main, joining a class, UIhelper.StartActionForScanQR) RESULT_OK. Opened
 * without one (the apps tab's scan), the screen handles the code itself: a property code is
 * looked up (PropertyApiImpl) and opens its room (PropertyRoomActivity) or its asset
 * (PropertyDetailActivity); a code of no property says so. Without a text the screen finishes
 * with RESULT_CANCELED.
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
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.property.CaptureResultFj;
import cn.com.belterix.property.CaptureResultZc;
import cn.com.belterix.property.PropertyApiImpl;
import cn.com.belterix.property.PropertyDetailActivity;
import cn.com.belterix.property.PropertyRoomActivity;

import java.io.Serializable;

public class CaptureActivity extends Activity {

    /** The extra holding the scanned text, in the starting Intent and in the result. */
    public static final String KEY_RESULT = "result";
    /** 1: QR code (gate, repair form), 3: bar code. */
    public static final String KEY_PAGE_TYPE = "key_page_type";
    /** True when a web page scans: it tells QR and bar codes apart by the result code. */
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
        } else if (getCallingActivity() == null) {
            showProperty(scanned);
            return;
        } else {
            Intent data = new Intent();
            data.putExtra(KEY_RESULT, scanned);
            data.putExtra(KEY_PAGE_TYPE, pageType);
            if (getIntent().getBooleanExtra(KEY_MODEL_SCAN, false)) {
                setResult(pageType == PAGE_TYPE_BAR_CODE ? RESULT_BAR_CODE : RESULT_QR_CODE, data);
            } else {
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }

    /** Looks the scanned code up as a property and opens its room or asset, or says none. */
    private void showProperty(final String code) {
        BaseTask<Void, Object> task = new BaseTask<Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Object result = null;
                try {
                    result = new PropertyApiImpl().getPropertyInfo(code, "1");
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return result;
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof CaptureResultFj) {
                    CaptureResultFj fj = (CaptureResultFj) result;
                    Intent intent = new Intent(CaptureActivity.this, PropertyRoomActivity.class);
                    if (fj.getRoomInfo() != null) {
                        intent.putExtra("RoomName", fj.getRoomInfo().getRoomName());
                        intent.putExtra("RoomFatherName", fj.getRoomInfo().getRoomFatherName());
                        intent.putExtra("fjbh", fj.getRoomInfo().getFjbh());
                    }
                    intent.putExtra("code", code);
                    intent.putExtra("list", (Serializable) fj.getValue());
                    startActivity(intent);
                } else if (result instanceof CaptureResultZc && ((CaptureResultZc) result).getValue() != null) {
                    Intent intent = new Intent(CaptureActivity.this, PropertyDetailActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("captureequip", ((CaptureResultZc) result).getValue());
                    startActivity(intent);
                } else {
                    FoxToast.showException(getApplicationContext(), R.string.property_no_data, Toast.LENGTH_SHORT);
                }
                finish();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.property_no_data, Toast.LENGTH_SHORT);
                finish();
            }
        });
        task.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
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
