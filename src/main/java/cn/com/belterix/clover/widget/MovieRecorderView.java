package cn.com.belterix.clover.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The preview of the shooting screen: shows the camera in a SurfaceView, takes a picture, records
 * a short video (with the progress bar counting PROGRESS_FRAM steps a second up to the maximum
 * time) and plays the recorded video back in the same surface.
 */
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

    /** Steps of the progress bar (and of getTimeCount) per second. */
    public static final int PROGRESS_FRAM = 20;
    /** Longest recording, in seconds. */
    private static final int RECORD_MAX_TIME = 10;

    /** What the recorder tells its screen. */
    public interface OnRecordStateListener {
        void onRecordStart();

        void onRecordFinish();

        void onCaptureFinish(byte[] data);
    }

    private final SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ProgressBar mProgressBar;
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private Camera mCamera;
    private Timer mTimer;
    private OnRecordStateListener mOnRecordStateListener;
    private int mWidth = 640;
    private int mHeight = 480;
    private int mTimeCount;
    private File mVecordFile;
    /** The base name (no extension) of this shooting's files. */
    private final String mFileBase;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFileBase = "shooting_" + System.currentTimeMillis();
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    initCamera();
                } catch (Exception e) {
                    LogUtils.e("camera: " + e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                freeCameraResource();
            }
        });
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
        if (mProgressBar != null) {
            mProgressBar.setMax(RECORD_MAX_TIME * PROGRESS_FRAM);
        }
    }

    private void initCamera() throws IOException {
        if (mCamera != null) {
            freeCameraResource();
        }
        mCamera = Camera.open();
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size size = sizes.get(0);
            mWidth = size.width;
            mHeight = size.height;
            params.setPreviewSize(mWidth, mHeight);
        }
        mCamera.setParameters(params);
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewDisplay(mSurfaceHolder);
        mCamera.startPreview();
        mCamera.unlock();
    }

    /** Stops the preview and lets the camera go. */
    public void freeCameraResource() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
            } catch (Exception e) {
                LogUtils.e("camera: " + e.getMessage());
            }
            mCamera = null;
        }
    }

    /** The file of this shooting with that extension (".mp4", ".png"), in the app's file folder. */
    public File getVecordFile(String extension) {
        File dir = new File(Constants.buildFilePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, mFileBase + extension);
    }

    /** The recorded video. */
    public File getmVecordFile() {
        if (mVecordFile == null) {
            mVecordFile = getVecordFile(".mp4");
        }
        return mVecordFile;
    }

    /** How long the recording ran, in steps of 1/PROGRESS_FRAM s. */
    public int getTimeCount() {
        return mTimeCount;
    }

    /** Takes a picture; the listener gets its JPEG data (null when the camera failed). */
    public void takePicture(final OnRecordStateListener listener) {
        if (mCamera == null) {
            listener.onCaptureFinish(null);
            return;
        }
        try {
            mCamera.lock();
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    listener.onCaptureFinish(data);
                }
            });
        } catch (Exception e) {
            LogUtils.e("camera: " + e.getMessage());
            listener.onCaptureFinish(null);
        }
    }

    /** Starts recording; the listener hears when the maximum time is reached. */
    public void record(final OnRecordStateListener listener) {
        mOnRecordStateListener = listener;
        mVecordFile = getVecordFile(".mp4");
        mTimeCount = 0;
        try {
            initRecord();
        } catch (Exception e) {
            LogUtils.e("record: " + e.getMessage());
            releaseRecord();
            return;
        }
        if (listener != null) {
            listener.onRecordStart();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCount++;
                if (mProgressBar != null) {
                    mProgressBar.setProgress(mTimeCount);
                }
                if (mTimeCount >= RECORD_MAX_TIME * PROGRESS_FRAM) {
                    stopTimer();
                    if (mOnRecordStateListener != null) {
                        mOnRecordStateListener.onRecordFinish();
                    }
                }
            }
        }, 0, 1000 / PROGRESS_FRAM);
    }

    private void initRecord() throws IOException {
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.reset();
        if (mCamera != null) {
            mMediaRecorder.setCamera(mCamera);
        }
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setVideoSize(mWidth, mHeight);
        mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /** Stops recording and keeps the file. */
    public void stop() {
        stopTimer();
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                LogUtils.e("record: " + e.getMessage());
            }
        }
        releaseRecord();
        freeCameraResource();
    }

    private void releaseRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.release();
            } catch (Exception e) {
                LogUtils.e("record: " + e.getMessage());
            }
        }
        mMediaRecorder = null;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        try {
            if (mr != null) {
                mr.reset();
            }
        } catch (Exception e) {
            LogUtils.e("record: " + e.getMessage());
        }
    }

    /** Gets the player ready to show the recorded video in the surface. */
    public void initPlay() {
        releasePlay();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(getmVecordFile().getAbsolutePath());
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            LogUtils.e("play: " + e.getMessage());
        }
    }

    public void startPlay() {
        if (mMediaPlayer == null) {
            initPlay();
        }
        try {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        } catch (Exception e) {
            LogUtils.e("play: " + e.getMessage());
        }
    }

    public void stopPlay() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
    }

    public boolean isPlaying() {
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** The screen pauses: playback pauses too. */
    public void onPause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void releasePlay() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                LogUtils.e("play: " + e.getMessage());
            }
            mMediaPlayer = null;
        }
    }
}
