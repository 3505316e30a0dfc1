/*
 * Adds a voice clip and its playback state to a tweet comment so a list can track audio for each
 * comment. The state starts at MediaState.READY, and comments are matched by id alone.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.tweet.entity.TweetComment;

import com.media.FoxAudio;

public class TweetCommentItem extends TweetComment {

	private static final long serialVersionUID = 1L;
	private FoxAudio voice;
	/**
	 * Set per instance, so a new item reports READY rather than null until setVoiceState changes
	 * it.
	 */
	private MediaState voiceState = MediaState.READY;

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

	/**
	 * Equality uses only the comment id; an item whose id is null equals only itself. hashCode
	 * handles a null id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		TweetCommentItem other = (TweetCommentItem) o;
		if (getId() == null || !getId().equals(other.getId()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id hashes as 0, so every null-id item shares a bucket even though each equals
		// only itself.
		result = prime * result + (getId() == null ? 0 : getId().hashCode());
		return result;
	}


}
