package cn.com.belterix.clover.entity;

import cn.com.belterix.tweet.entity.SpaceInfoDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so changing fields affects stored or passed instances that share serialVersionUID
 * 1. Both list and spaceInfo may be null.
 */
public class UserLive implements Serializable {
	
	/** The Constant serialVersionUID. */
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
