/*
 * Response of the my-classes query: MsgResult's status fields plus the class list, which may be
 * null or empty; the main screen shows nothing new in that case.
 */
package cn.com.belterix.classcenter.active;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class ActivenessMyClassesResult extends MsgResult {
	private List<ActivenessClassItem> supportInfo;

	public List<ActivenessClassItem> getSupportInfo() {
		return supportInfo;
	}

	public void setSupportInfo(List<ActivenessClassItem> supportInfo) {
		this.supportInfo = supportInfo;
	}
	
}
