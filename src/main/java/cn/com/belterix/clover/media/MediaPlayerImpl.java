/*
 * Plays the audio of a bound MediaSource, downloading it first when no local file is found. play()
 * checks for the file; if it is missing, prepareAndPlay hands the audio to the shared
 * MediaDownloadManager and records the item by id in downloadHistory. The download listener posts
 * to VoiceHandler, which calls play() again on success or reports failure. When the file exists,
 * build() creates a prepared InternalMediaPlayer tagged with its item, releasing any player built
 * for a different item. While playing, mUpdateTimeTask reports progress; stop, pause and
 * completion remove it.
 */
package cn.com.belterix.clover.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxAudio;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class MediaPlayerImpl<T extends MediaSource> implements
		FleafMediaPlayer<T> {

	/**
	 * Message codes that VoiceHandler switches on.
	 */
	private static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 0;
	private static final int VIEW_STATE_VOICE_DOWNLOAD_FAILED = 1;
	private MediaplayerListener<T> mPlayerListener;
	private InternalMediaPlayer mCurrentMediaPlayer;
	private VoiceHandler mHandler;
	private T item;
	private FoxAudio audio;
	private HttpUtils httpUtils;
	/**
	 * Maps an audio id to the item that asked for it, so a failure callback can report that item;
	 * entries are removed on success or when the file already exists, but not on failure.
	 */
	private Map<String,T> downloadHistory = new HashMap<String,T>();
	private MediaDownloadManager.OnMediaDownloadListener listener = new MediaDownloadManager.OnVoiceDownloadListener<FoxMedia>() {

		@Override
		public void onMediaDownloaded(FoxMedia foxMedia) {
			downloadHistory.remove(foxMedia.getId());
			Message msg = new Message();
			msg.obj  = foxMedia;
			msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
			// Runs play() through the handler; play() uses the item bound at that moment, not
			// necessarily the one just downloaded.
			mHandler.sendMessage(msg);
		}

		@Override
		public void onMediaAlreadyExist(FoxMedia foxMedia) {
			downloadHistory.remove(foxMedia.getId());
		}

		@Override
		public void onVoiceDownloadFailed(FoxMedia foxMedia) {
			T _item = downloadHistory.get(foxMedia.getId());
				// A failure is reported only for ids recorded by prepareAndPlay.
				if (_item != null) {
					Message msg = new Message();
					msg.obj  = _item;
					msg.what = VIEW_STATE_VOICE_DOWNLOAD_FAILED;
					mHandler.sendMessage(msg);
				}
		}
	};

	/**
	 * Reschedules itself every 100 ms while a listener is set; once the listener is null the chain
	 * ends. Position is in ms, so 2500 ms reports 2 seconds.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (null != mPlayerListener) {
				// 更新时间
				if (null != mCurrentMediaPlayer) {
					mPlayerListener
							.onVoiceProgress(mCurrentMediaPlayer.getCurrentPosition() / MILLISECONDS);
				}
				mHandler.postDelayed(this, 100);
			}
		}
	};

	private static final int MILLISECONDS = 1000;
	private MediaDownloadManager manager;


	public MediaPlayerImpl() {
		manager = MediaDownloadManager.getInstance();
		// Clears the file download and save listeners on the shared manager instance.
		manager.setOnFileDownloadListener(null);
		manager.setOnFileSaveListener(null);
		// The handler is bound to the thread that constructs this object, and download results are
		// delivered on that thread.
		mHandler = new VoiceHandler(this);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	@Override
	public void bindAudioSource(T voiceInf) {
		this.item = voiceInf;
		// Binding null keeps the previous audio, so play() would still use it.
		if (item != null) {
			audio = item.getAudioSource() ;
		}
	}

	@Override
	public T getBindedAudioSource() {
		return item;
	}
	
	private void prepareAndPlay() {
		if(mPlayerListener != null) {
	        mPlayerListener.onVoicePrepare();
		}
		// A URL already on the audio is kept; an empty one is built from the http host and the
		// audio.
		if(!TextUtils.isEmpty(audio.getUrl())) {
			audio.setUrl(audio.getUrl());
		} else {
			audio.setUrl(Constants.buildAudioUrl(httpUtils.getHost(), audio));
		}
		// Set on every download because the manager instance is shared.
		manager.setOnMediaDownloadListener(listener);
		manager.download(audio);
		downloadHistory.put(audio.getId(), item);
	}

	@Override
	public void play() {
		if(audio == null) {
			LogUtils.e("voice resources is null");
			return;
		}
		// audioFileIsExit also fills in an empty uri, which build() then reads.
		if(!audioFileIsExit(audio)) {
			prepareAndPlay();
		} else {
			if (mCurrentMediaPlayer == null) {
				mCurrentMediaPlayer = build(item);
			}
			// A player is reused only if it was built for this same item object; otherwise the old
			// one is released, which sends onVoiceStop for the old item.
			if(mCurrentMediaPlayer != null && item != mCurrentMediaPlayer.item) {
				cleanMedia(mCurrentMediaPlayer.item);
				mCurrentMediaPlayer = build(item);
			}
			if(mCurrentMediaPlayer != null) {
				if(!mCurrentMediaPlayer.isPlaying()) {
					// Removing first keeps only one progress chain running; the first tick comes
					// after 1 s.
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.postDelayed(mUpdateTimeTask, 1000);
					mCurrentMediaPlayer.start();
				}
				if(mPlayerListener != null) {
					// Sent even when the player was already playing.
					mPlayerListener.onVoiceStart();
				}
			}
		}
	}
    
	

	/**
	 * Returns a prepared player or null; an empty uri reports a stream error and stops playback,
	 * and an IOException reports a play failure. prepare() runs synchronously, and a positive
	 * duration is stored on the audio.
	 */
	private InternalMediaPlayer build(T item) {
		InternalMediaPlayer mediaPlayer = new InternalMediaPlayer();
		String path = item.getAudioSource().getUri();
		if(StringUtils.isEmpty(path)) {
			if(mPlayerListener != null) {
				mPlayerListener.onVoiceStreamError();
			}
			stop();
			mediaPlayer = null;
		} else {
			mediaPlayer.item = item;
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the player is released and progress updates end.
					stop();
				}
			});
			try {
				mediaPlayer.setDataSource(item.getAudioSource().getUri());
				mediaPlayer.prepare();
				if (mediaPlayer.getDuration() > 0) {
					item.getAudioSource().setDuration(mediaPlayer.getDuration());
				}
			} catch (IOException e) {
				// On IOException the player is released and null is returned.
				mediaPlayer.release();
				mediaPlayer = null;
				notifyVoicePlayFailed(item);
			}
		}
		return mediaPlayer;
	}
	
	@Override
	public boolean isPlaying() {
		return (mCurrentMediaPlayer == null)?false:mCurrentMediaPlayer.isPlaying();
	}
	
	@Override
	public void stop() {
		cleanMedia(item);
		mHandler.removeCallbacks(mUpdateTimeTask);//stop auto update progress
	}

	@Override
	public void pause() {
		if(mCurrentMediaPlayer != null && mCurrentMediaPlayer.isPlaying()) {
		  mCurrentMediaPlayer.pause();
		   if(mPlayerListener != null) {
			   mPlayerListener.onVoicePause();
		   }
		   //when hold pause , auto upate progress is no use
		   mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	@Override
	public void next() {

	}

	@Override
	public void prev() {

	}

	@Override
	public void forward(int i) {
		if (mCurrentMediaPlayer != null) {
			// i is in ms, e.g. position 5000 with forward(3000) seeks to 8000.
			mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() + i);
		}
	}

	@Override
	public void rewind(int i) {
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() - i);
		}
	}

	/**
	 * stop() can throw IllegalStateException in some player states; it is only logged, and the
	 * finally block still notifies, releases and clears the player.
	 */
	private void cleanMedia(T item) {
		if(mCurrentMediaPlayer != null) {
			try {
				mCurrentMediaPlayer.stop();
		    } catch (IllegalStateException e) {
		    	LogUtils.e(e.getMessage());
		    } finally {
		    	if(mPlayerListener != null) {
		    		mPlayerListener.onVoiceStop(item);
		    	}
		    	mCurrentMediaPlayer.release();
		    	mCurrentMediaPlayer = null;
		    }
		}
	}

	@Override
	public void setListener(MediaplayerListener<T> listener) {
		this.mPlayerListener = listener;
	}
	
	private void notifyVoicePlayFailed(T obj) {
		if(mPlayerListener != null) {
			   mPlayerListener.onVoiceStop(obj);
			   mPlayerListener.onVoiceStreamError();
		}
	}
	
	
	/**
	 * Checks the uri when set. Otherwise it derives a name from the file name, or the id when that
	 * is empty: a name with exactly one dot has its extension replaced, any other gets the suffix
	 * appended, with a dot added if the suffix lacks one. "a.amr" with "mp3" gives "a.mp3",
	 * "a.b.c" gives "a.b.c.mp3". Name and filePath plus name are written back as fileName and uri.
	 */
	private boolean audioFileIsExit(FoxMedia foxMedia) {
		boolean isExist;
		if (!TextUtils.isEmpty(foxMedia.getUri())) {
			isExist = FileUtils.isFileExist(foxMedia
					.getUri());
		} else {
			String currentFileSavePath = foxMedia.getFilePath();
			String currentFileSaveName = foxMedia.getFileName();
			if (StringUtils.isEmpty(currentFileSaveName)) {
				currentFileSaveName = foxMedia.getId();
			}
			String[] strs = currentFileSaveName.split("[.]");
			if (strs != null && strs.length == 2) {
				if (foxMedia.suffix.startsWith(".")) {
					currentFileSaveName = strs[0] + foxMedia.suffix;
				} else {
					currentFileSaveName = strs[0] + "." + foxMedia.suffix;
				}
			} else {
				if (foxMedia.suffix.startsWith(".")) {
					currentFileSaveName = currentFileSaveName
							+ foxMedia.suffix;
				} else {
					currentFileSaveName = currentFileSaveName + "."
							+ foxMedia.suffix;
				}
			}
			foxMedia.setFileName(currentFileSaveName);
			foxMedia.setUri(currentFileSavePath + foxMedia.getFileName());
			File file = new File(foxMedia.getUri());
			isExist = file.exists();
		}
		return isExist;
	}
	
	/**
	 * Records which item the player was built for, so play() can detect a change of source.
	 */
	private class InternalMediaPlayer extends MediaPlayer {
		private T item;
	}
	
	/**
	 * Holds the player weakly so queued messages do not keep it alive; messages arriving after it
	 * is collected are dropped.
	 */
	private static class VoiceHandler extends Handler {
		WeakReference<MediaPlayerImpl> mediaImplReference;

		public VoiceHandler(MediaPlayerImpl mediaImpl) {
			mediaImplReference = new WeakReference<MediaPlayerImpl>(mediaImpl);
		}

		@Override
		public void handleMessage(Message msg) {
			final MediaPlayerImpl mMediaPlay = mediaImplReference.get();
			if (mMediaPlay != null) {
				switch (msg.what) {
				case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
					mMediaPlay.play();
					break;
				case VIEW_STATE_VOICE_DOWNLOAD_FAILED:
					if(msg.obj != null) {
						mMediaPlay.notifyVoicePlayFailed((MediaSource)msg.obj);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
