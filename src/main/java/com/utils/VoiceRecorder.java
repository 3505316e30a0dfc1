/*
 * Drives a level meter for a MediaRecorder. A background thread, started by the constructor, reads
 * the recorder's peak amplitude about every 256 ms. It maps that reading to an index into the
 * given image resource array and posts a runnable that shows the chosen image in the ImageView.
 * The same thread counts its passes to advance a coarse duration counter. startRecording and
 * stopRecording set the shared isRecording flag that keeps the polling loop running, and pass the
 * recorder to PhoneUtils.
 */
package com.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ImageView;

import com.tools.PhoneUtils;

import java.io.IOException;

public class VoiceRecorder {
    
    public static final String TAG = "VoiceRecorder";

    private MediaRecorder   mediaRecorder;
    
    private ImageView       ivEffect;

    private int[]           effectPicResIds;

    private RecordThread    recordThread;
    
    private int recordDuration = 0;
    
    private boolean         isRecording = false;
    
    private int             counter = 0;

    private int currentVoicePicIndex = 0;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so posted image updates
     * run on that thread, normally the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Reads currentVoicePicIndex when it runs, so it shows the latest level the polling thread has
     * computed.
     */
    private Runnable recordEffectRunnable = new Runnable() {

        @Override
        public void run() {
            ivEffect.setImageResource(effectPicResIds[currentVoicePicIndex]);
        }

    };

    /**
     * Polling starts here at once and ends when isRecording turns false or the recorder is null.
     */
    public VoiceRecorder(MediaRecorder mr, ImageView iv, int[] arr) {
        mediaRecorder = mr;
        ivEffect = iv;
        effectPicResIds = arr;
        
        recordThread = new RecordThread();
        isRecording = true;
        recordThread.start();
    }
    
    public void startRecording() throws IOException, RuntimeException {
        isRecording = true;
        PhoneUtils.startRecording(mediaRecorder);
    }
    
    public void stopRecording() throws IllegalStateException {
        isRecording = false;
        PhoneUtils.stopRecording(mediaRecorder);
    }

    final class RecordThread extends Thread {

        @Override
        public void run() {
            while (isRecording && mediaRecorder != null) {
                // Every fifth pass resets counter and adds one to recordDuration, so each step is
                // about 5 * 256 ms = 1.28 s.
                if (counter < 4) {
                    counter++;
                } else {
                    counter = 0;
                    recordDuration++;
                }
                int vuSize = mediaRecorder.getMaxAmplitude();
                // A zero reading posts nothing, so the previous image stays on screen.
                if (vuSize != 0) {
                    int MAX_VU_SIZE = effectPicResIds.length;
                    // Example with 7 images: an amplitude of 6000 gives 6000 / 600 = 10, then 20 *
                    // log10(10) = 20 dB, then index 5. An amplitude of 32767 gives 54, then 34 dB,
                    // then index 8, which is capped to 6. Readings below 1200 leave vuSize at 0 or
                    // 1 and map to dB 0.
                    vuSize = vuSize / 600;
                    int db;
                    if (vuSize > 1) {
                        db = (int) (20.0 * Math.log10(vuSize));
                    } else {
                        db = 0;
                    }
                    vuSize = db / 4;
                    if (vuSize >= MAX_VU_SIZE) {
                        vuSize = MAX_VU_SIZE - 1;
                    }
                    currentVoicePicIndex = vuSize;
                    
                    handler.post(recordEffectRunnable);
                }
                try {
                    Thread.sleep(256);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * get record duration, counted in steps of about one second.
     */
    public int getRecordDuration() {
        return recordDuration;
    }
}
