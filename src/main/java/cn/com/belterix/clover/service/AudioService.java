/*
 * Plays voice audio in response to start intents, each carrying an operation code, a file path and
 * an item id. The static MediaPlayer is created on demand and released and nulled on stop. A new
 * path stops any audio currently playing. After each state change, AppContext.audioListenerExecute
 * is told the state, item id and path: 1 playing, 2 stopped, 3 paused. Playback errors are shown
 * as a warning toast on the main thread.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.tools.PhoneUtils;

import java.io.IOException;

/**
 * 语音播放服务
 */
public class AudioService extends Service {
	/**
	 * Static, so it outlives a single service instance. Null means no player exists, and stopAudio
	 * restores that state.
	 */
	private static MediaPlayer mediaPlayer;
	private int audioOperation;
	private String audioPath;
	private String itemId;
	/**
	 * Reset on each command and set true only when the incoming path differs from the previous
	 * one.
	 */
	private static boolean isAudioChange;
	
	private Handler handler;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Bound to the main looper so that toasts posted by sendErrorMessage run on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no operation, so nothing is played or changed.
		if(intent == null)
			return super.onStartCommand(intent, flags, startId);
		
		isAudioChange = false;
		
		Bundle bundle = intent.getExtras();
		//获取操作代码和播放路径
		audioOperation = bundle.getInt("key_audios_op");
		// This compares string contents, so an equal path read from a new Bundle
		// does not count as a change.
		if (!TextUtils.equals(audioPath, bundle.getString("key_audios_path"))) {
			// Only a playing player is stopped here. A paused player stays until a later operation
			// acts on it.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				stopAudio();
			}
			isAudioChange = true;
			audioPath = bundle.getString("key_audios_path");
		}
		//唯一标识
		itemId = bundle.getString("key_audios_item_id");
		
		// 1 播放, 2 停止, 3 暂停, 4 继续
		switch (audioOperation) {
			// Any other code matches no case and leaves playback alone, though the path and item
			// id were still updated above.
			case  1:{
				//播放语音
				playAudio();
				break;
			}
			case  2:{
				stopAudio();
				break;
			}
			case  3:{
				pauseAudio();
				break;
			}
			case  4:{
				continuToPlayAudio();
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void initPlayer() {
		// An existing player that is paused or idle is reused rather than recreated.
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}else if (mediaPlayer.isPlaying()) {
			if (isAudioChange) {
				mediaPlayer = new MediaPlayer();
			}
		}
		// Set on every play so that a finished clip releases the player and reports state 2.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopAudio();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void sendErrorMessage(final String errorMsg){
		handler.post(new Runnable() {
			@Override
			public void run() {
				FoxToast.showWarning(AudioService.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
			}
		});
	}
	
	//播放语音
	private void playAudio() {
		initPlayer();
		// Each of the four failures stops and releases the player, reports state 2 and shows the
		// same broken-audio warning.
		try {
			PhoneUtils.playAudio(mediaPlayer,audioPath);
			((AppContext)getApplication()).audioListenerExecute(1,itemId,audioPath);
		} catch (IllegalArgumentException e) {
			stopAudio();
			sendErrorMessage(getString(R.string.ex_audio_is_broken));
			e.printStackTrace();
		} catch (SecurityException e) {
			stopAudio();
			sendErrorMessage(getString(R.string.ex_audio_is_broken));
			e.printStackTrace();
		} catch (IllegalStateException e) {
			stopAudio();
			sendErrorMessage(getString(R.string.ex_audio_is_broken));
			e.printStackTrace();
		} catch (IOException e) {
			stopAudio();
			sendErrorMessage(getString(R.string.ex_audio_is_broken));
			e.printStackTrace();
		}
	}
	
	//停止播放
	private void stopAudio() {
		// The null check makes repeated stops harmless, and the listener is notified only when a
		// player actually existed. The player is stopped before it is released.
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			((AppContext)getApplication()).audioListenerExecute(2,itemId,audioPath);
		}
	}

	//暂停播放
	private void pauseAudio() {
		// Pausing without a player does nothing and sends no notification.
		if(mediaPlayer != null){
			mediaPlayer.pause();
			((AppContext)getApplication()).audioListenerExecute(3,itemId,audioPath);
		}
	} 
	
	//继续播放
	private void continuToPlayAudio() {
		// Resuming reports state 1, the same code as a fresh play.
		if(mediaPlayer != null){
			mediaPlayer.start();
			((AppContext)getApplication()).audioListenerExecute(1,itemId,audioPath);
		}
	}

}
