/*
 * Wraps the iFlytek speech evaluator. The constructor creates it and applies fixed settings:
 * English sentence reading, whole-result level, silence timeouts and a wav file saved to external
 * storage. The start, stop and cancel methods check the evaluator's state, forward the call and
 * write a code into a static STATUS field. All instances share that field; only the default
 * listener sets it to complete on a result, and a caller's listener leaves it as it is. destory
 * must be the last call, because it nulls the evaluator that every other method uses.
 */
package cn.com.belterix.xiaona.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

/**
 * SpeechEvaluator的代理类
 */
public class SpeechEvaluatorProxy {

    /**
     * Shared by every instance and never set by the constructor, so it starts at 0
     * (STATUS_PENDING) and changes only through the calls below.
     */
    public static int STATUS;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_EVALUATING = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_CANCELED = 3;
    public static final int STATUS_COMPLETE = 4;
    public static final String LANGUAGE_ZH_CN = "zh_cn";
    public static final String LANGUAGE_EN_US = "en_us";

    private SpeechEvaluator mIse;
    private EvaluatorListener mEvaluatorListener;

    public SpeechEvaluatorProxy(Context context, EvaluatorListener listener) {
        // A null listener is replaced by the no-op default, so mIse is always given a non-null
        // listener.
        mEvaluatorListener = listener != null ? listener : new SimpleEvaluatorListener();
        mIse = SpeechEvaluator.createEvaluator(context, null);
        setParams();
    }

    private void setParams() {
        String language = LANGUAGE_EN_US;
        String category = "read_sentence";
        String result_level = "entirety";
        String vad_bos = "5000";
        String vad_eos = "1800";
        String speech_timeout = "-1";
        // 设置语言
        mIse.setParameter("language", language);
        // 设置需要评测的类型
        mIse.setParameter("category", category);
        // 设置文本编码
        mIse.setParameter("text_encoding", "utf-8");
        // 设置静音超时，超出后判为停止录音
        mIse.setParameter("vad_bos", vad_bos);
        mIse.setParameter("vad_eos", vad_eos);
        mIse.setParameter("speech_timeout", speech_timeout);
        mIse.setParameter("result_level", result_level);

        mIse.setParameter("subject", "see");
        mIse.setParameter("plev", "0");
        //引擎类型
        mIse.setParameter("ent",
                LANGUAGE_EN_US.equalsIgnoreCase(language) ? "en" : "cn");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIse.setParameter("audio_format", "wav");
        // Every evaluation uses the same fixed path returned by getAudioPath.
        mIse.setParameter("ise_audio_path", getAudioPath());
    }

    /**
     * Built from the external storage root, so a root of /storage/emulated/0 gives
     * /storage/emulated/0/Clover/msc/ise.wav.
     */
    public String getAudioPath() {
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Clover/msc/ise.wav";
    }

    /**
     * 开始评测
     *
     * @param textForEvaluate 文本
     */
    public void startEvaluating(String textForEvaluate) {
        // A start request while the evaluator is busy is silently ignored, and STATUS and the
        // running evaluation stay unchanged.
        if (!mIse.isEvaluating()) {
            STATUS = STATUS_EVALUATING;
            mIse.startEvaluating(textForEvaluate, null, mEvaluatorListener);
        }
    }

    /**
     * 开始评测
     *
     * @param textForEvaluate 文本
     * @param lang            评测语言
     */
    public void startEvaluating(String textForEvaluate, String lang) {
        // The language is applied before the busy check, so the parameters change even when this
        // start is ignored.
        setLanguage(lang);
        if (!mIse.isEvaluating()) {
            STATUS = STATUS_EVALUATING;
            mIse.startEvaluating(textForEvaluate, null, mEvaluatorListener);
        }
    }

    /**
     * Any value other than en_us (case-insensitive), such as zh_cn or an unknown code, selects the
     * cn engine.
     */
    public void setLanguage(String lang) {
        mIse.setParameter("language", lang);
        if (LANGUAGE_EN_US.equalsIgnoreCase(lang)) {
            mIse.setParameter("ent", "en");
        } else {
            mIse.setParameter("ent", "cn");
        }
    }

    /**
     * 结束当前的评测
     */
    public void stopEvaluating() {
        // Stopping while idle does nothing and leaves STATUS as it was.
        if (mIse.isEvaluating()) {
            STATUS = STATUS_STOPPED;
            mIse.stopEvaluating();
        }
    }

    /**
     * 取消本次评测
     */
    public void cancel() {
        // Unlike stop, cancel sets STATUS and forwards the call even when nothing is running.
        STATUS = STATUS_CANCELED;
        mIse.cancel();
    }

    /**
     * 使用完评测对象之后必须调用该接口释放内存，销毁对象
     */
    public void destory() {
        mIse.destroy();
        mIse = null;
    }

    /**
     * Ignores every callback except onResult. That callback sets the shared STATUS to complete on
     * any result, whether or not the boolean marks it as the last one; errors leave STATUS
     * unchanged.
     */
    public static class SimpleEvaluatorListener implements EvaluatorListener {

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean b) {
            STATUS = STATUS_COMPLETE;
        }

        @Override
        public void onError(SpeechError speechError) {
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }

}
