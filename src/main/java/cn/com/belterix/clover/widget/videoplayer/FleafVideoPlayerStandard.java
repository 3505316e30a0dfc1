package cn.com.belterix.clover.widget.videoplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The video player with its usual controls: the title on top, a play/pause button and a loading
 * spinner in the middle, and below the played time, a seek bar, the length and a full screen
 * button. A tap on the video shows or hides the controls.
 */
public class FleafVideoPlayerStandard extends FleafVideoPlayer {

    private static final int HIDE_CONTROLS_DELAY = 3000;

    private TextView titleView;
    private ImageView startButton;
    private ProgressBar loadingView;
    private LinearLayout bottomBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView fullscreenButton;
    private TextView errorView;
    private boolean trackingTouch;

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            if (currentState == STATE_PLAYING)
                setControlsVisible(false);
        }
    };

    public FleafVideoPlayerStandard(Context context) {
        super(context);
        initControls(context);
    }

    public FleafVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void initControls(Context context) {
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setPadding(dp(12), dp(8), dp(12), dp(8));
        titleView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x99000000, 0x00000000}));
        addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        addView(startButton, new FrameLayout.LayoutParams(dp(56), dp(56), Gravity.CENTER));

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));

        errorView = new TextView(context);
        errorView.setTextColor(Color.WHITE);
        errorView.setText("视频加载失败，点击重试");
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(dp(8), dp(4), dp(8), dp(4));
        bottomBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0x99000000, 0x00000000}));

        currentTimeView = newTimeView(context);
        bottomBar.addView(currentTimeView);

        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    int duration = getDurationMs();
                    currentTimeView.setText(formatTime((int) ((long) duration * progress / 1000)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                trackingTouch = true;
                removeCallbacks(hideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                trackingTouch = false;
                int duration = getDurationMs();
                seekTo((int) ((long) duration * bar.getProgress() / 1000));
                scheduleHideControls();
            }
        });
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        bottomBar.addView(seekBar, seekParams);

        totalTimeView = newTimeView(context);
        bottomBar.addView(totalTimeView);

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setPadding(dp(6), dp(6), dp(6), dp(6));
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen)
                    exitFullscreen();
                else
                    enterFullscreen(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        });
        bottomBar.addView(fullscreenButton, new LinearLayout.LayoutParams(dp(36), dp(36)));

        addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        getTextureView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == STATE_PLAYING || currentState == STATE_PAUSE) {
                    boolean show = bottomBar.getVisibility() != View.VISIBLE;
                    setControlsVisible(show);
                    if (show)
                        scheduleHideControls();
                }
            }
        });
        onStateChanged(currentState);
    }

    private TextView newTimeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setText(formatTime(0));
        view.setPadding(dp(4), 0, dp(4), 0);
        return view;
    }

    private static String formatTime(int timeMs) {
        int totalSeconds = Math.max(0, timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        bottomBar.setVisibility(visibility);
        titleView.setVisibility(visible && title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
        if (currentState == STATE_PLAYING || currentState == STATE_PAUSE)
            startButton.setVisibility(visibility);
    }

    private void scheduleHideControls() {
        removeCallbacks(hideControls);
        postDelayed(hideControls, HIDE_CONTROLS_DELAY);
    }

    @Override
    public void setUp(String url, String title) {
        super.setUp(url, title);
        titleView.setText(title);
    }

    @Override
    protected void onStateChanged(int state) {
        if (startButton == null)
            return;
        errorView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(state == STATE_PREPARING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_PLAYING:
                startButton.setImageResource(android.R.drawable.ic_media_pause);
                setControlsVisible(true);
                scheduleHideControls();
                break;
            case STATE_PAUSE:
                startButton.setImageResource(android.R.drawable.ic_media_play);
                removeCallbacks(hideControls);
                setControlsVisible(true);
                break;
            case STATE_PREPARING:
                startButton.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                break;
            case STATE_ERROR:
                startButton.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                break;
            case STATE_COMPLETE:
            case STATE_NORMAL:
            default:
                removeCallbacks(hideControls);
                startButton.setImageResource(android.R.drawable.ic_media_play);
                startButton.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                titleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
                seekBar.setProgress(0);
                currentTimeView.setText(formatTime(0));
                break;
        }
    }

    @Override
    protected void onProgressChanged(int positionMs, int durationMs, int bufferPercent) {
        if (trackingTouch)
            return;
        if (durationMs > 0) {
            seekBar.setProgress((int) ((long) positionMs * 1000 / durationMs));
            seekBar.setSecondaryProgress(bufferPercent * 10);
        }
        currentTimeView.setText(formatTime(positionMs));
        totalTimeView.setText(formatTime(durationMs));
    }
}
