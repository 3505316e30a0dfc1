/*
 * Static helpers for Android audio playback and recording, display size, build information and
 * EXIF rotation. playAudio(String) creates a player that releases itself and delegates to
 * playAudio(MediaPlayer, String), which sets the source, prepares synchronously and starts.
 * startRecording configures and starts a recorder and returns it. stopRecording then stops and
 * releases that recorder. The remaining methods are independent one-step reads of platform state.
 */
package com.tools;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

public class PhoneUtils {

	/**
	 * 通过字符串路径
	 * 
	 * @param audioPath
	 */
	public static void playAudio(String audioPath)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		MediaPlayer mp = new MediaPlayer();
		// Each call creates a player that releases itself when playback completes or fails.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		// started records whether setup finished; if setDataSource, prepare or start throws, the
		// completion listener never runs, so the finally block releases the player instead.
		boolean started = false;
		try {
			playAudio(mp, audioPath);
			started = true;
		} finally {
			if (!started) {
				mp.release();
			}
		}
	}

	public static void playAudio(MediaPlayer mediaPlayer, String audioPath)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// The player must be newly created or reset, or setDataSource throws
		// IllegalStateException; prepare returns only once the source is loaded.
		mediaPlayer.setDataSource(audioPath);
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	public static MediaRecorder startRecording(MediaRecorder mediaRecorder,
			int audioSamplingRate, int outputFormat, int audioEncoder,
			String outputFile) throws IllegalStateException, IOException {
		// A null recorder gets a new one; the recorder used is returned, so the caller can stop
		// and release it through stopRecording.
		MediaRecorder recorder = mediaRecorder != null ? mediaRecorder : new MediaRecorder();
		// 设置音频采集设备
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置音频采样率
		recorder.setAudioSamplingRate(audioSamplingRate);
		// 设置输出文件格式
		recorder.setOutputFormat(outputFormat);
		// 设置音频编码格式
		recorder.setAudioEncoder(audioEncoder);
		// 设置录音文件保持路径
		recorder.setOutputFile(outputFile);
		// 准备开始录制
		recorder.prepare();
		// 开始
		recorder.start();
		// The recorder is already recording when returned; pass it to stopRecording to end the
		// file.
		return recorder;
	}

	/**
	 * Only prepares and starts: source, format, encoder and output file must already be set on the
	 * recorder, or prepare fails.
	 */
	public static void startRecording(MediaRecorder mediaRecorder)
			throws IllegalStateException, IOException, RuntimeException {
		// 准备开始录制
		mediaRecorder.prepare();
		// 开始
		mediaRecorder.start();
	}

	public static void stopRecording(MediaRecorder mediaRecorder)
			throws IllegalStateException {
		// A null recorder is ignored; a released recorder cannot be started again and needs a new
		// instance.
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
		}
	}

	/**
	 * 获取手机窗口宽度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getWindowWidth(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Width in pixels of the default display reached through the activity's window manager,
		// not the size of the activity's own view.
		return display.getWidth();
	}

	/**
	 * 获取手机窗口高度
	 * 
	 * @param activity
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getWindowHeight(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * 获得系统版本号
	 * 
	 * @return
	 */
	public static int getPhoneAndroidSDKVersion() {
		// SDK_INT is boxed then unboxed on return, so the result equals SDK_INT.
		return Integer.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	/**
	 * 获取设备生产厂家
	 * 
	 * @return
	 */
	public static String getDeviceProducerInfo() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 for a normal, missing or unlisted orientation value and when the file cannot be
		// read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// For example, an orientation tag of ORIENTATION_ROTATE_180 sets degree to 180.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static boolean isAudioActive(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// A missing audio service is treated as no music playing.
		if (audioManager == null) {
			return false;
		}
		return audioManager.isMusicActive();
	}
}
