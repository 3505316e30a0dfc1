/*
 * Response that splits users into two lists, those who supported and those who did not, on top of
 * MsgResult's status fields. Both lists stay null until set, so any reader must handle null.
 */
package cn.com.belterix.classcenter.active;

import cn.com.belterix.clover.entity.ActivenessPowerUser;
import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class ActivenessPowerResult extends MsgResult {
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
