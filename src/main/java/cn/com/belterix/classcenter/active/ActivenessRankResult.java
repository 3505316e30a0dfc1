/*
 * Response to a rank request: the MsgResult fields plus lastWeekRoll, the rows that both rank
 * screens append page by page.
 */
package cn.com.belterix.classcenter.active;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class ActivenessRankResult extends MsgResult {
	private List<ActivenessClassItem> lastWeekRoll;

	public List<ActivenessClassItem> getLastWeekRoll() {
		return lastWeekRoll;
	}

	public void setLastWeekRoll(List<ActivenessClassItem> lastWeekRoll) {
		this.lastWeekRoll = lastWeekRoll;
	}
	
}
