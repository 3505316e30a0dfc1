/*
 * Serializable holder for a feed-error flag, a list of UserLiveDTO entries and a SpaceInfoDTO,
 * with plain getters and setters; serializing it also writes the list and the SpaceInfoDTO, which
 * fails at runtime if they are not serializable.
 */
package cn.com.belterix.tweet.entity;

import java.io.Serializable;
import java.util.List;

public class UserLive implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private boolean feedError;
	private List<UserLiveDTO> list;
	private SpaceInfoDTO spaceInfo;
	
	public boolean isFeedError() {
		return feedError;
	}
	public void setFeedError(boolean feedError) {
		this.feedError = feedError;
	}
	public List<UserLiveDTO> getList() {
		return list;
	}
	public void setList(List<UserLiveDTO> list) {
		this.list = list;
	}
	public SpaceInfoDTO getSpaceInfo() {
		return spaceInfo;
	}
	public void setSpaceInfo(SpaceInfoDTO spaceInfo) {
		this.spaceInfo = spaceInfo;
	}
}
