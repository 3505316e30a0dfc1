/*
 * Wraps the iFlytek speech synthesizer. The constructor creates it with an empty init listener and
 * applies fixed cloud-engine settings: a default voice, speed, pitch and volume of 50, and a wav
 * file saved to external storage. The speak, pause, resume and stop methods forward to it and
 * write a static status code shared by all instances. The default listener marks completion; a
 * listener supplied by the caller replaces it, and STATUS is then not set on completion. destory
 * stops any playback before releasing the synthesizer.
 */
package cn.com.belterix.xiaona.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * SpeechSynthesizer的代理类
 */
public class SpeechSynthesizerProxy {

    /**
     * Shared by every instance and starts at 0 (STATUS_PENDING); it is not reset between
     * utterances.
     */
    public static int STATUS;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_SPEAKING = 3;
    public static final int STATUS_PAUSED = 4;

    private SpeechSynthesizer delegate;
    // 默认发音人
    private String voicer = "catherine";
    /**
     * The initialization result code passed to onInit is ignored.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int i) {

        }
    };
    private SynthesizerListener mTtsListener;

    public SpeechSynthesizerProxy(Context context, SynthesizerListener listener) {
        // A null listener is replaced by the no-op default, so the synthesizer always gets a
        // non-null listener.
        if(listener == null) {
            mTtsListener = new SimpleSynthesizerListener();
        } else {
            mTtsListener = listener;
        }
        delegate = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        setParam();
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        delegate.setParameter("params", null);
        // 根据合成引擎设置相应参数
        delegate.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        delegate.setParameter("voice_name", voicer);
        //设置合成语速
        delegate.setParameter("speed", "50");
        //设置合成音调
        delegate.setParameter("pitch", "50");
        //设置合成音量
        delegate.setParameter("volume", "50");
        // 设置播放器音频流类型
        delegate.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        delegate.setParameter("request_audio_focus", "true");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        delegate.setParameter("audio_format", "wav");
        // Audio always goes to the same tts.wav under the external storage root, built here from
        // the directory's string form.
        delegate.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/Clover/msc/tts.wav");
    }

    /**
     * 开始语音合成
     * @param textToSpeak 转化为语音的文本
     */
    public int startSpeaking(String textToSpeak) {
        // Returns -1 without touching STATUS when speech is already playing; otherwise it returns
        // the code from the synthesizer's startSpeaking.
        int code = -1;
        if (!delegate.isSpeaking()) {
            //开始合成
            STATUS = STATUS_SPEAKING;
           // STATUS is set to speaking before this call, and the returned code does not change it.
           code = delegate.startSpeaking(textToSpeak, mTtsListener);
        }
        return code;
    }

    /**
     * 暂停合成，更新状态
     */
    public void pauseSpeaking() {
        // Sets paused whether or not anything is playing.
        STATUS = STATUS_PAUSED;
        delegate.pauseSpeaking();
    }

    /**
     * 重启播放，更新状态
     */
    public void resumeSpeaking() {
        // Sets speaking whether or not playback was paused.
        STATUS = STATUS_SPEAKING;
        delegate.resumeSpeaking();
    }

    /**
     * 如果正在播放，则结束播放
     * @return 是否结束了播放
     */
    public boolean stopSpeaking() {
        // Returns true only when playback was active and has been stopped; when idle, STATUS is
        // left untouched.
        boolean ret = false;
        if (delegate.isSpeaking()) {
            STATUS = STATUS_STOPPED;
            delegate.stopSpeaking();
            ret = true;
        }
        return ret;
    }

    /**
     * 合成后保存音频文件
     * @param textToSpeak 转化为语音的文本
     * @param fileName 保存路径
     */
    public void synthesizeToUri(String textToSpeak, String fileName) {
        // Uses the same listener as playback, so the default listener sets STATUS to completed
        // when the file finishes, although STATUS is never set to speaking here.
        delegate.synthesizeToUri(textToSpeak, fileName, mTtsListener);
    }

    /**
     * 使用完合成对象之后请销毁该对象
     */
    public void destory() {
        // Stopping first ends any playback before the synthesizer is released.
        delegate.stopSpeaking();
        delegate.destroy();
    }

    /**
     * Ignores every callback except onCompleted, which sets the shared STATUS to completed even
     * when an error is passed in.
     */
    public static class SimpleSynthesizerListener implements SynthesizerListener {

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int percentOfBufferingProgress, int beginPosition, int endPosition, String info) {
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int percentOfSpeechProgress, int beginPosition, int endPosition) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            STATUS = STATUS_COMPLETED;
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }

}
