package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the iFlytek MSC SDK's SpeechEvaluator (ISE, spoken-language evaluation). The cloud
 * service is out of reach and nothing is recorded: startEvaluating opens a session and reports
 * onBeginOfSpeech; stopEvaluating (or, as no sound ever arrives, the "vad_bos" leading-silence
 * limit, default 5000 ms) ends it with onEndOfSpeech and one final onResult whose text is an ISE
 * XML result (xml_result / read_xxx / rec_paper / read_chapter / sentence / word / syll) built from
 * the text given to evaluate: sentences and words are cut from that text, each word counted as
 * read in full (dp_message 0, full score: 5 for English, 100 for Chinese), positions (10 ms
 * frames) derived from word lengths, and the sentence and chapter scores computed from the words.
 * A text with no words to read ends with onError instead. Callbacks run on the main thread.
 */
public class SpeechEvaluator {

    private static final String DEFAULT_VAD_BOS = "5000";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    private boolean mEvaluating;
    private String mText;
    private HashMap<String, String> mSessionParams;
    private EvaluatorListener mListener;

    private final Runnable mSilenceTimeout = new Runnable() {
        @Override
        public void run() {
            if (mEvaluating) {
                finishSession();
            }
        }
    };

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            evaluator.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return evaluator;
    }

    /**
     * Sets one session parameter; a null value removes it, and key "params" with a null value
     * clears them all.
     */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if ("params".equals(key)) {
            if (value == null) {
                mParams.clear();
            } else {
                mParams.putAll(parseParams(value));
            }
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public boolean isEvaluating() {
        return mEvaluating;
    }

    /**
     * Opens a session for text; params ("key=value,key=value", may be null) override the set
     * parameters for this session only. A running session is cancelled first.
     */
    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        if (mEvaluating) {
            cancel();
        }
        mText = text == null ? "" : text;
        mSessionParams = new HashMap<String, String>(mParams);
        if (params != null) {
            mSessionParams.putAll(parseParams(params));
        }
        mListener = listener;
        mEvaluating = true;
        final EvaluatorListener l = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null && mEvaluating && mListener == l) {
                    l.onBeginOfSpeech();
                }
            }
        });
        mHandler.postDelayed(mSilenceTimeout, silenceLimit(mSessionParams));
        return 0;
    }

    /** Ends the recording; the result follows through the listener. */
    public void stopEvaluating() {
        if (mEvaluating) {
            finishSession();
        }
    }

    /** Drops the session without any further callback. */
    public void cancel() {
        mHandler.removeCallbacks(mSilenceTimeout);
        mEvaluating = false;
        mListener = null;
    }

    public boolean destroy() {
        cancel();
        mHandler.removeCallbacksAndMessages(null);
        mParams.clear();
        return true;
    }

    private void finishSession() {
        mHandler.removeCallbacks(mSilenceTimeout);
        mEvaluating = false;
        final EvaluatorListener listener = mListener;
        mListener = null;
        if (listener == null) {
            return;
        }
        final String language = mSessionParams.get("language");
        final String category = mSessionParams.get("category");
        final String text = mText;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
                String xml = IseResultBuilder.build(text, language, category);
                if (xml == null) {
                    listener.onError(new SpeechError(SpeechError.ERROR_EMPTY_TEXT,
                            "评测文本为空"));
                } else {
                    listener.onResult(new EvaluatorResult(xml), true);
                }
            }
        });
    }

    private static long silenceLimit(HashMap<String, String> params) {
        String bos = params.get("vad_bos");
        if (bos == null) {
            bos = DEFAULT_VAD_BOS;
        }
        long limit;
        try {
            limit = Long.parseLong(bos.trim());
        } catch (NumberFormatException e) {
            limit = Long.parseLong(DEFAULT_VAD_BOS);
        }
        String timeout = params.get("speech_timeout");
        if (timeout != null) {
            try {
                long t = Long.parseLong(timeout.trim());
                if (t > 0 && t < limit) {
                    limit = t;
                }
            } catch (NumberFormatException e) {
                // ignored: no overall limit
            }
        }
        return limit < 0 ? 0 : limit;
    }

    private static HashMap<String, String> parseParams(String params) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : params.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim().toLowerCase(Locale.US), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }
}
