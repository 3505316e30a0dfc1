/*
 * Playback contract for a player bound to one audio source of type T, with transport controls,
 * seeking and a listener for callbacks.
 */
package cn.com.belterix.clover.media;

public interface FleafMediaPlayer<T> {
	public void bindAudioSource(T voiceSource);
	public T getBindedAudioSource();
	public void play();
	public boolean isPlaying();
	public void stop();//停止当前的播放引擎，并停止播放。
	public void pause();//暂停播放。
	public void next();
	public void prev();
	public void forward(int i);
	public void rewind(int i);
	public void setListener(MediaplayerListener<T> listener);
	
}
