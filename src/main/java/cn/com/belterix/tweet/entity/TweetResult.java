/*
 * Holds a list of tweet DTOs and a version string in public fields.
 */
package cn.com.belterix.tweet.entity;

import cn.com.belterix.clover.manager.dto.TweetDTO;

import java.util.List;

public class TweetResult {

	public List<TweetDTO> data;
	
	public String version;
}
