package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Splits users into two lists, supportUser and notSupportUser. Either list may be null when its
 * key is absent.
 */
public class ActivenessPowerResult extends MsgResult{

	private List<ActivenessPowerUser> supportUser;
	private List<ActivenessPowerUser> notSupportUser;
	
	public List<ActivenessPowerUser> getSupportUser() {
		return supportUser;
	}

	public void setSupportUser(List<ActivenessPowerUser> supportUser) {
		this.supportUser = supportUser;
	}

	public List<ActivenessPowerUser> getNotSupportUser() {
		return notSupportUser;
	}

	public void setNotSupportUser(List<ActivenessPowerUser> notSupportUser) {
		this.notSupportUser = notSupportUser;
	}
	
}
