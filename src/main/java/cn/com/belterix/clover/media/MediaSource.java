package cn.com.belterix.clover.media;

import com.media.FoxAudio;

/**
 * 
 * Title: MediaSource
 * Description: 
 * 定义拥有语音资源的对象须实现接口
 */
public interface MediaSource {
	
	/**
	 * Returns the audio that is downloaded and played for this object.
	 */
	FoxAudio getAudioSource();
	
}
