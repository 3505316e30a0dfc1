package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;

/**
 * Stand-in for the iFlytek MSC SDK's SpeechSynthesizer (TTS). The cloud engine is out of reach and
 * no audio is made or played: startSpeaking reports onSpeakBegin and, once the time the text would
 * take to say has passed on the main thread's clock (about 80 ms a character, at least 500 ms,
 * stretched or shortened by the "speed" parameter, 50 = normal), onSpeakProgress(100) and
 * onCompleted(null). pauseSpeaking / resumeSpeaking hold and continue that time with
 * onSpeakPaused / onSpeakResumed; stopSpeaking ends the session with no further callback.
 * synthesizeToUri cannot write audio, so it reports onCompleted with an error.
 */
public class SpeechSynthesizer {

    private static final long MS_PER_CHAR = 80;
    private static final long MIN_DURATION = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    private boolean mSpeaking;
    private boolean mPaused;
    private SynthesizerListener mListener;
    private int mTextLength;
    private long mRemaining;
    private long mResumedAt;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            if (!mSpeaking || mPaused) {
                return;
            }
            SynthesizerListener listener = mListener;
            mSpeaking = false;
            mListener = null;
            if (listener != null) {
                listener.onBufferProgress(100, 0, mTextLength, null);
                listener.onSpeakProgress(100, 0, mTextLength);
                listener.onCompleted(null);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /**
     * Sets one parameter; a null value removes it, and key "params" with a null value clears them
     * all.
     */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    /** Returns 0 when the session started; a running session is stopped first. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        if (mSpeaking) {
            stopSpeaking();
        }
        String t = text == null ? "" : text;
        mTextLength = t.length();
        mListener = listener;
        mSpeaking = true;
        mPaused = false;
        mRemaining = duration(t);
        mResumedAt = SystemClock.uptimeMillis();
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpeaking && mListener == listener) {
                        listener.onSpeakBegin();
                    }
                }
            });
        }
        mHandler.postDelayed(mFinish, mRemaining);
        return 0;
    }

    public void pauseSpeaking() {
        if (!mSpeaking || mPaused) {
            return;
        }
        mHandler.removeCallbacks(mFinish);
        long spoken = SystemClock.uptimeMillis() - mResumedAt;
        mRemaining = Math.max(0, mRemaining - spoken);
        mPaused = true;
        if (mListener != null) {
            mListener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (!mSpeaking || !mPaused) {
            return;
        }
        mPaused = false;
        mResumedAt = SystemClock.uptimeMillis();
        if (mListener != null) {
            mListener.onSpeakResumed();
        }
        mHandler.postDelayed(mFinish, mRemaining);
    }

    public void stopSpeaking() {
        mHandler.removeCallbacks(mFinish);
        mSpeaking = false;
        mPaused = false;
        mListener = null;
    }

    /** No engine here to make audio, so the file is not written and the listener gets an error. */
    public int synthesizeToUri(String text, String uri, final SynthesizerListener listener) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(new SpeechError(SpeechError.ERROR_ENGINE_NOT_AVAILABLE,
                            "语音合成引擎不可用"));
                }
            });
        }
        return 0;
    }

    public boolean destroy() {
        stopSpeaking();
        mHandler.removeCallbacksAndMessages(null);
        mParams.clear();
        return true;
    }

    private long duration(String text) {
        long ms = Math.max(MIN_DURATION, text.length() * MS_PER_CHAR);
        int speed = 50;
        String s = mParams.get("speed");
        if (s != null) {
            try {
                speed = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                speed = 50;
            }
        }
        if (speed < 1) {
            speed = 1;
        }
        // 50 is normal speed; 100 says it twice as fast, 25 half as fast.
        return ms * 50 / speed;
    }
}
