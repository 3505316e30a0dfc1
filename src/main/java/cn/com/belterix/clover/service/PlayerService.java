/*
 * Runs a TweetItem media player inside a service and publishes it to AppContext so other code can
 * control it. Every player callback is relayed to each non-null listener in the list AppContext
 * supplies. Start intents with "play" rebind the current audio source and start playback. "stop"
 * ends the service, and any phone call state other than idle pauses playback. onDestroy undoes the
 * AppContext registration and the telephony listener set up in onCreate.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaPlayerImpl;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.tweet.entity.TweetItem;

import java.util.List;

public class PlayerService extends Service {
	public static final String ACTION_BIND_LISTENER = "bind_listener";
	public final static String ACTION_PLAY = "play";
	public final static String ACTION_STOP = "stop";
	private FleafMediaPlayer<TweetItem> mediaPlayer;
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener ;
	private  List<MediaplayerListener<TweetItem>> mRemoteListeners;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayerImpl<TweetItem>();
		mediaPlayer.setListener(mServiceListener);

		mTelephonyManager = (TelephonyManager) getSystemService(
				Service.TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener(){  
			@Override  
			public void onCallStateChanged(int state, String incomingNumber){  
				// Ringing and off-hook both pause playback; going back to idle does not resume it.
				if(state != TelephonyManager.CALL_STATE_IDLE){  
					if(mediaPlayer != null){
						mediaPlayer.pause();
					}
				}  
			}  
		};  
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		AppContext.getInstance().setConcreteMediaPlayer(mediaPlayer);
		// This list is held by reference, so listeners added to it through AppContext later still
		// receive relayed callbacks.
		mRemoteListeners = AppContext.getInstance().getBindPlayerListener();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		int status;
		String action = intent.getAction();
		if (ACTION_STOP.equals(action)) {
			// stopSelfResult only stops the service when startId is the most recent start, so a
			// newer play request keeps it running.
			stopSelfResult(startId);
			status = START_NOT_STICKY;
		} else {
			// Every non-stop action rebinds the audio source, even when it does not start
			// playback.
			updateVoiceSources();
			if (ACTION_PLAY.equals(action)) {
				mediaPlayer.play();
				// Sticky, so the system recreates the service after a kill. The redelivered intent
				// is null and is handled by the early return above.
				status = START_STICKY;
			}else {
				status = super.onStartCommand(intent, flags, startId);
			}
		}
		return status;
	} 
	
	private void updateVoiceSources(){
		// The sources are compared by reference, so the player is rebound only when AppContext
		// holds a different object.
		if(mediaPlayer.getBindedAudioSource() != AppContext.getInstance().getCurrentAudioSource()){
			mediaPlayer.bindAudioSource(AppContext.getInstance().getCurrentAudioSource());
		}
	}
	
	public void notifyVoiceStateChanged(){
	}

	@Override
	public void onDestroy() {
		// The AppContext reference is cleared before the player is stopped and dropped, so other
		// code cannot reach a player that is being torn down.
		AppContext.getInstance().setConcreteMediaPlayer(null);
		mediaPlayer.stop();
		mediaPlayer = null;
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE); 
		super.onDestroy();
	}
	
	
	private MediaplayerListener<TweetItem> mServiceListener = new MediaplayerListener<TweetItem>() {

		@Override
		public void onVoiceStreamError() {
			for (MediaplayerListener<TweetItem> mRemoteListener: mRemoteListeners) {
				if(mRemoteListener != null) {
					mRemoteListener.onVoiceStreamError();
				}
			}
		}

		@Override
		public void onVoiceStop(TweetItem source) {
			for (MediaplayerListener<TweetItem> mRemoteListener : mRemoteListeners) {
				if (mRemoteListener != null) {
					mRemoteListener.onVoiceStop(source);
				}
			}
		}

		@Override
		public boolean onVoiceStart() {
			for (MediaplayerListener<TweetItem> mRemoteListener : mRemoteListeners) {
				if (mRemoteListener != null) {
					mRemoteListener.onVoiceStart();
				}
			}
			// The listeners' own return values are ignored, and this relay always returns false.
			return false;
		}

		@Override
		public void onVoiceProgress(int current) {
			for (MediaplayerListener<TweetItem> mRemoteListener : mRemoteListeners) {
				if (mRemoteListener != null) {
					mRemoteListener.onVoiceProgress(current);
				}
			}
		}

		@Override
		public boolean onVoicePrepare() {
			for (MediaplayerListener<TweetItem> mRemoteListener : mRemoteListeners) {
				if (mRemoteListener != null) {
					mRemoteListener.onVoicePrepare();
				}
			}
			return false;
		}

		@Override
		public void onVoicePause() {
			for (MediaplayerListener<TweetItem> mRemoteListener : mRemoteListeners) {
				if (mRemoteListener != null) {
					mRemoteListener.onVoicePause();
				}
			}
		}

		@Override
		public void onVoiceChanged() {
			for (MediaplayerListener<TweetItem> mRemoteListener : mRemoteListeners) {
				if (mRemoteListener != null) {
					mRemoteListener.onVoiceChanged();
				}
			}
		}
		
		
	};

	
}
