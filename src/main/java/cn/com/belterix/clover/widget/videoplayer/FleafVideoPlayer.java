package cn.com.belterix.clover.widget.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Video player view: plays one url with MediaPlayer onto a TextureView kept at the video's
 * proportions. Only one player plays at a time (starting one releases the other, and
 * releaseAllVideos stops it). While playing it can go full screen in landscape, also when the
 * device is turned on its side (JCAutoFullscreenListener, registered by the screen). The
 * controls are drawn by the subclass, which follows the state through onStateChanged and
 * onProgressChanged.
 */
public abstract class FleafVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    private static final int PROGRESS_INTERVAL = 300;

    /** The player that currently owns playback. */
    private static FleafVideoPlayer currentPlayer;

    protected String url;
    protected String title;
    protected int currentState = STATE_NORMAL;
    protected boolean fullscreen;

    private TextureView textureView;
    private SurfaceTexture savedSurfaceTexture;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    private int bufferPercent;
    private int lastPositionMs;

    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalOrientation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
                onProgressChanged(getCurrentPositionMs(), getDurationMs(), bufferPercent);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public FleafVideoPlayer(Context context) {
        super(context);
        initPlayer(context);
    }

    public FleafVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Gets the player ready for url, showing title; playback starts when the user taps play.
     */
    public void setUp(String url, String title) {
        if (this.url != null && currentPlayer == this)
            releaseAllVideos();
        this.url = url;
        this.title = title;
        lastPositionMs = 0;
        setState(STATE_NORMAL);
    }

    /**
     * setUp and start playing at once.
     */
    public void autoSetupAndPlay(String url, String title) {
        setUp(url, title);
        startVideo();
    }

    /**
     * Seconds played so far, also after the player was released.
     */
    public int getCurrentSeconds() {
        return getCurrentPositionMs() / 1000;
    }

    /**
     * Stops and releases the player that is playing, if any.
     */
    public static void releaseAllVideos() {
        FleafVideoPlayer player = currentPlayer;
        currentPlayer = null;
        if (player != null)
            player.release();
    }

    protected void startVideo() {
        if (url == null || url.length() == 0) {
            setState(STATE_ERROR);
            return;
        }
        if (currentPlayer != null && currentPlayer != this)
            releaseAllVideos();
        currentPlayer = this;
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            mediaPlayer.setDataSource(getContext(), android.net.Uri.parse(url));
            if (surface != null)
                mediaPlayer.setSurface(surface);
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            setState(STATE_ERROR);
        }
    }

    /**
     * Pauses a playing video, or plays on a paused, finished or not yet started one.
     */
    protected void togglePlay() {
        switch (currentState) {
            case STATE_PLAYING:
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    setState(STATE_PAUSE);
                }
                break;
            case STATE_PAUSE:
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    setState(STATE_PLAYING);
                    startProgressUpdates();
                }
                break;
            case STATE_PREPARING:
                break;
            default:
                startVideo();
                break;
        }
    }

    protected void seekTo(int positionMs) {
        if (mediaPlayer != null && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    protected int getCurrentPositionMs() {
        if (mediaPlayer != null && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
            try {
                lastPositionMs = mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                // keeps the last known position
            }
        }
        return lastPositionMs;
    }

    protected int getDurationMs() {
        if (mediaPlayer != null && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
            try {
                return mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    private void release() {
        getCurrentPositionMs();
        releaseMediaPlayer();
        if (fullscreen)
            exitFullscreen();
        setState(STATE_NORMAL);
    }

    private void releaseMediaPlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.release();
            } catch (Exception e) {
                // already released
            }
        }
    }

    private void startProgressUpdates() {
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    protected void setState(int state) {
        currentState = state;
        onStateChanged(state);
    }

    /**
     * Called whenever the playing state changes.
     */
    protected abstract void onStateChanged(int state);

    /**
     * Called a few times a second while a video plays or is paused.
     */
    protected abstract void onProgressChanged(int positionMs, int durationMs, int bufferPercent);

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer)
            return;
        mp.start();
        if (lastPositionMs > 0)
            mp.seekTo(lastPositionMs);
        setState(STATE_PLAYING);
        startProgressUpdates();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer)
            return;
        handler.removeCallbacks(progressTask);
        onProgressChanged(getDurationMs(), getDurationMs(), 100);
        lastPositionMs = 0;
        setState(STATE_COMPLETE);
        if (fullscreen)
            exitFullscreen();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer)
            return true;
        releaseMediaPlayer();
        setState(STATE_ERROR);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitTexture(right - left, bottom - top);
    }

    /**
     * Keeps the video's proportions inside the player.
     */
    private void fitTexture(int width, int height) {
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0)
            return;
        float scale = Math.min(width / (float) videoWidth, height / (float) videoHeight);
        int w = Math.round(videoWidth * scale);
        int h = Math.round(videoHeight * scale);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        if (lp.width != w || lp.height != h) {
            lp.width = w;
            lp.height = h;
            lp.gravity = Gravity.CENTER;
            final FrameLayout.LayoutParams params = lp;
            post(new Runnable() {
                @Override
                public void run() {
                    textureView.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (savedSurfaceTexture == null) {
            savedSurfaceTexture = surfaceTexture;
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null)
                mediaPlayer.setSurface(surface);
        } else if (savedSurfaceTexture != surfaceTexture) {
            // Re-attached after a move to or from full screen without the kept texture: the
            // video goes on in the new one.
            savedSurfaceTexture = surfaceTexture;
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null)
                mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Kept while the player moves between its place and full screen.
        return savedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (savedSurfaceTexture != null && textureView.getSurfaceTexture() != savedSurfaceTexture) {
            try {
                textureView.setSurfaceTexture(savedSurfaceTexture);
            } catch (Exception e) {
                // the texture view makes a new one
            }
        }
    }

    protected static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Moves the player over the whole screen, in landscape.
     */
    protected void enterFullscreen(int orientation) {
        Activity activity = findActivity(getContext());
        if (activity == null || fullscreen || !(getParent() instanceof ViewGroup))
            return;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null)
            return;
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalOrientation = activity.getRequestedOrientation();
        normalParent.removeView(this);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(orientation);
        fullscreen = true;
        onStateChanged(currentState);
    }

    /**
     * Puts the player back in its place.
     */
    protected void exitFullscreen() {
        Activity activity = findActivity(getContext());
        if (!fullscreen)
            return;
        fullscreen = false;
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
        if (normalParent != null)
            normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(normalOrientation);
        }
        normalParent = null;
        onStateChanged(currentState);
    }

    /**
     * Goes full screen when the device is turned on its side while a video plays; x is the
     * sideways gravity, telling which side is down.
     */
    protected void autoFullscreen(float x) {
        if (currentState == STATE_PLAYING && !fullscreen) {
            enterFullscreen(x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    protected View getTextureView() {
        return textureView;
    }

    /**
     * Accelerometer listener that sends the playing video full screen when the device is turned
     * on its side, at most once every two seconds.
     */
    public static class JCAutoFullscreenListener implements SensorEventListener {

        private long lastAutoFullscreenTime = 0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.values == null || event.values.length < 2)
                return;
            float x = event.values[0];
            float y = event.values[1];
            if (Math.abs(x) > 7 && Math.abs(y) < 3) {
                long now = System.currentTimeMillis();
                if (now - lastAutoFullscreenTime > 2000) {
                    lastAutoFullscreenTime = now;
                    if (currentPlayer != null)
                        currentPlayer.autoFullscreen(x);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
