package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Holds the lastWeekRoll list of class items from a rank response.
 */
public class ActivenessRankResult extends MsgResult{

	private List<ActivenessClassItem> lastWeekRoll;

	public List<ActivenessClassItem> getLastWeekRoll() {
		return lastWeekRoll;
	}

	public void setLastWeekRoll(List<ActivenessClassItem> lastWeekRoll) {
		this.lastWeekRoll = lastWeekRoll;
	}
	
}
