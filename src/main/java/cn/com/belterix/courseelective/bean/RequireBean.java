/*
 * Selection requirements for an elective round: one overall item in total and per-category items
 * in list; either may be null if never set.
 */
package cn.com.belterix.courseelective.bean;

import java.io.Serializable;
import java.util.List;

public class RequireBean implements Serializable {

	private RequireItemBean total;
	private List<RequireItemBean> list;

	public RequireItemBean getTotal() {
		return total;
	}

	public void setTotal(RequireItemBean total) {
		this.total = total;
	}

	public List<RequireItemBean> getList() {
		return list;
	}

	public void setList(List<RequireItemBean> list) {
		this.list = list;
	}

}
