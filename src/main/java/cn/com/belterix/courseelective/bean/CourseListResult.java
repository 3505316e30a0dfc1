/*
 * Response carrying a list of course groups, with one switchNumber and one oddFlag for the whole
 * list; the remaining fields come from BaseResult. oddFlag reads false when unset.
 */
package cn.com.belterix.courseelective.bean;

import java.io.Serializable;
import java.util.List;

public class CourseListResult extends BaseResult implements Serializable{

	private List<CourseListBean> data;
	private int switchNumber;
	private boolean oddFlag;

	public boolean isOddFlag() {
		return oddFlag;
	}

	public void setOddFlag(boolean oddFlag) {
		this.oddFlag = oddFlag;
	}

	public int getSwitchNumber() {
		return switchNumber;
	}

	public void setSwitchNumber(int switchNumber) {
		this.switchNumber = switchNumber;
	}

	public List<CourseListBean> getData() {
		return data;
	}

	public void setData(List<CourseListBean> data) {
		this.data = data;
	}

	
}
