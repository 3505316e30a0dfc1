package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Holds the supportInfo list of class items next to the base result fields.
 */
public class ActivenessMyClassesResult extends MsgResult{

	private List<ActivenessClassItem> supportInfo;

	public List<ActivenessClassItem> getSupportInfo() {
		return supportInfo;
	}

	public void setSupportInfo(List<ActivenessClassItem> supportInfo) {
		this.supportInfo = supportInfo;
	}
	
}
