/*
 * Callbacks a player uses to report its playback state and progress.
 */
package cn.com.belterix.clover.media;

public interface MediaplayerListener <T> {
	boolean onVoicePrepare();
	boolean onVoiceStart();
	void onVoicePause();
	void onVoiceProgress(int second);
	void onVoiceChanged();
	void onVoiceStop(T media);
	void onVoiceStreamError();
}
