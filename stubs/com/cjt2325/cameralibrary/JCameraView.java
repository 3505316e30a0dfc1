package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjt2325.cameralibrary.lisenter.JCameraLisenter;

/**
 * Stand-in for the JCameraView camera library's JCameraView, the capture screen (tap to take a
 * photo, hold to record a video). A FrameLayout built in code (no library resources): a black
 * preview area with a message, a round capture button at the bottom (content description
 * "capture") and a back button (content description "back"). There is no camera device here
 * (see CameraInterface): when asked to capture or record, and on back, it reports quit() to the
 * JCameraLisenter; it never delivers a photo or video.
 */
public class JCameraView extends FrameLayout {

    private final TextView mMessage;
    private final ImageView mSwitchCamera;
    private JCameraLisenter mListener;
    private String mSaveVideoPath;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setText("相机不可用");
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // The switch-camera button: hidden, there is no camera to switch between.
        mSwitchCamera = new ImageView(context);
        mSwitchCamera.setVisibility(View.GONE);
        LayoutParams switchParams = new LayoutParams(dp(36), dp(36), Gravity.TOP | Gravity.END);
        switchParams.setMargins(dp(16), dp(16), dp(16), dp(16));
        addView(mSwitchCamera, switchParams);
        CameraInterface.getInstance().setSwitchView(mSwitchCamera);

        View capture = new View(context);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.WHITE);
        capture.setBackgroundDrawable(round);
        capture.setContentDescription("capture");
        capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        capture.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                capture();
                return true;
            }
        });
        LayoutParams captureParams = new LayoutParams(dp(72), dp(72),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        captureParams.bottomMargin = dp(40);
        addView(capture, captureParams);

        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setPadding(dp(16), dp(16), dp(16), dp(16));
        back.setContentDescription("back");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.quit();
                }
            }
        });
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        backParams.bottomMargin = dp(52);
        backParams.leftMargin = dp(24);
        addView(back, backParams);
    }

    /** Where recorded videos would be saved. */
    public void setSaveVideoPath(String path) {
        mSaveVideoPath = path;
    }

    public void setJCameraLisenter(JCameraLisenter listener) {
        mListener = listener;
    }

    public void onResume() {
        if (!CameraInterface.getInstance().doOpenCamera()) {
            mMessage.setText("没有可用的相机");
        }
    }

    public void onPause() {
        CameraInterface.getInstance().doStopCamera();
    }

    /** A capture (tap) or recording (hold) needs the camera; without one the screen is left. */
    private void capture() {
        if (!CameraInterface.getInstance().isOpened() && mListener != null) {
            mListener.quit();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
