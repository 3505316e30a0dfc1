package cn.com.belterix.tweet.entity;

import cn.com.belterix.clover.model.MediaState;

import com.media.FoxAudio;

/**
 * A comment row that also holds its voice clip and playback state for the list view.
 */
public class TweetCommentItem extends TweetComment {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 评论的语音信息
	 * */
	private FoxAudio         voice;
	/**
	 * Every new item begins in READY until playback changes it.
	 */
	private MediaState              voiceState = MediaState.READY;

	public void setVoice(FoxAudio voice) {
		this.voice = voice;
	}
	
	public FoxAudio getVoice() {
		return voice;
	}

	public MediaState getVoiceState() {
		return voiceState;
	}

	public void setVoiceState(MediaState voiceState) {
		this.voiceState = voiceState;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean flag = true;
		if (this == obj) {
			return flag;
		}
		flag = false;
		if (obj == null || getClass() != obj.getClass()) {
			return flag;
		}
		TweetCommentItem other = (TweetCommentItem) obj;
		// An item whose id is null equals only itself; an equal pair always shares the
		// same hashCode because only the id is hashed.
		flag = getId() != null && getId().equals(other.getId());
		return flag;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}
	
}
