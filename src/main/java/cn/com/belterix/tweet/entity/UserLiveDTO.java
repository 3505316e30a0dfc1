/*
 * Extends TweetDTO with a view count held as a long, with a plain getter and setter.
 */
package cn.com.belterix.tweet.entity;

import cn.com.belterix.clover.manager.dto.TweetDTO;

public class UserLiveDTO extends TweetDTO{

	private long viewCount;

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}
	
}
