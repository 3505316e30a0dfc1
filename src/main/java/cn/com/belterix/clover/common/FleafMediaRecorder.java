package cn.com.belterix.clover.common;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice recorder (AMR) that can be paused and continued: each stretch of recording goes to its
 * own part file, and stop joins the parts into the target file. While it records, the effect
 * image shows the loudness (recorderEffectPicResources, quiet to loud), and the recorded time is
 * counted.
 */
public class FleafMediaRecorder {

    /** Loudness pictures, quiet to loud. */
    public static final int[] recorderEffectPicResources = {
            R.drawable.bmp_recorder_active0,
            R.drawable.bmp_recorder_active1,
            R.drawable.bmp_recorder_active2,
            R.drawable.bmp_recorder_active3,
            R.drawable.bmp_recorder_active4,
            R.drawable.bmp_recorder_active5
    };

    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
    private static final int EFFECT_INTERVAL = 200;

    private final String path;
    private final List<String> parts = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView ivEffect;
    private MediaRecorder recorder;
    private boolean recording;
    private boolean paused;
    private long partStart;
    private long recordedMs;

    private final Runnable effectTask = new Runnable() {
        @Override
        public void run() {
            MediaRecorder current = recorder;
            if (!recording || current == null)
                return;
            int amplitude = 0;
            try {
                amplitude = current.getMaxAmplitude();
            } catch (RuntimeException e) {
                // not recording any more
            }
            showLevel(amplitude);
            handler.postDelayed(this, EFFECT_INTERVAL);
        }
    };

    public FleafMediaRecorder(ImageView ivEffect, String path) {
        this.ivEffect = ivEffect;
        this.path = path;
    }

    public void setIvEffect(ImageView ivEffect) {
        this.ivEffect = ivEffect;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts a new recording, dropping anything recorded before.
     */
    public void start() {
        cancel();
        startPart();
    }

    /**
     * Pauses the recording; continueToPlay goes on with it.
     */
    public void pause() {
        if (recording) {
            stopPart();
            paused = true;
        }
    }

    /**
     * Goes on with a paused recording (or starts one if nothing was recorded yet).
     */
    public void continueToPlay() {
        if (recording)
            return;
        if (!paused && parts.isEmpty()) {
            start();
            return;
        }
        paused = false;
        startPart();
    }

    /**
     * Ends the recording and writes it to the target file.
     */
    public void stop() {
        if (recording)
            stopPart();
        paused = false;
        mergeParts();
    }

    /**
     * Ends the recording and throws it away.
     */
    public void cancel() {
        if (recording) {
            try {
                stopPart();
            } catch (RuntimeException e) {
                releaseRecorder();
            }
        }
        paused = false;
        discardParts();
        deleteFile(path);
        recordedMs = 0;
    }

    /**
     * Back to the state before start: the recording so far is thrown away.
     */
    public void resertMediaRecord() {
        cancel();
        showLevel(0);
    }

    /**
     * Lets go of the recorder; a recording still running is ended without being kept.
     */
    public void onDestroy() {
        handler.removeCallbacks(effectTask);
        if (recording) {
            recording = false;
            releaseRecorder();
        }
        ivEffect = null;
    }

    /**
     * Recorded time, in whole seconds, pauses left out.
     */
    public int getRecordDuration() {
        long total = recordedMs;
        if (recording)
            total += SystemClock.elapsedRealtime() - partStart;
        return (int) Math.round(total / 1000.0);
    }

    private void startPart() {
        String partPath = path + ".part" + parts.size();
        deleteFile(partPath);
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mr.setOutputFile(partPath);
            mr.prepare();
            mr.start();
        } catch (IOException e) {
            mr.release();
            throw new IllegalStateException(e.getMessage(), e);
        } catch (RuntimeException e) {
            mr.release();
            throw e;
        }
        recorder = mr;
        parts.add(partPath);
        recording = true;
        partStart = SystemClock.elapsedRealtime();
        handler.removeCallbacks(effectTask);
        handler.post(effectTask);
    }

    private void stopPart() {
        recording = false;
        handler.removeCallbacks(effectTask);
        recordedMs += SystemClock.elapsedRealtime() - partStart;
        MediaRecorder mr = recorder;
        recorder = null;
        if (mr != null) {
            try {
                mr.stop();
            } finally {
                mr.release();
            }
        }
        showLevel(0);
    }

    private void releaseRecorder() {
        MediaRecorder mr = recorder;
        recorder = null;
        if (mr != null) {
            try {
                mr.release();
            } catch (RuntimeException e) {
                // already released
            }
        }
    }

    /**
     * Joins the part files into the target file: the first whole, the others without their AMR
     * header.
     */
    private void mergeParts() {
        if (parts.isEmpty())
            return;
        if (parts.size() == 1) {
            File part = new File(parts.get(0));
            File target = new File(path);
            deleteFile(path);
            if (part.exists() && !part.renameTo(target))
                copyParts();
            parts.clear();
            return;
        }
        copyParts();
        discardParts();
    }

    private void copyParts() {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            for (int i = 0; i < parts.size(); i++) {
                File part = new File(parts.get(i));
                if (!part.exists())
                    continue;
                InputStream in = new FileInputStream(part);
                try {
                    if (i > 0)
                        skipHeader(in);
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to write
                }
            }
        }
    }

    private static void skipHeader(InputStream in) throws IOException {
        long skipped = 0;
        while (skipped < AMR_HEADER.length) {
            long n = in.skip(AMR_HEADER.length - skipped);
            if (n <= 0)
                break;
            skipped += n;
        }
    }

    private void discardParts() {
        for (String part : parts)
            deleteFile(part);
        parts.clear();
    }

    private static void deleteFile(String filePath) {
        if (filePath == null)
            return;
        File file = new File(filePath);
        if (file.exists())
            file.delete();
    }

    /**
     * Shows the loudness picture for an amplitude (0 to 32767).
     */
    private void showLevel(int amplitude) {
        ImageView view = ivEffect;
        if (view == null)
            return;
        int level = 0;
        int scaled = amplitude / 600;
        if (scaled > 1)
            level = (int) (20.0 * Math.log10(scaled)) / 4;
        if (level >= recorderEffectPicResources.length)
            level = recorderEffectPicResources.length - 1;
        view.setImageResource(recorderEffectPicResources[level]);
    }
}
