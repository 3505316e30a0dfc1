/*
 * Response wrapper whose data is a single elective round, with the remaining fields inherited from
 * BaseResult.
 */
package cn.com.belterix.courseelective.bean;

import java.io.Serializable;

public class ElectiveDynamicResult extends BaseResult implements Serializable{

	private ElectiveDynamicBean data;

	public ElectiveDynamicBean getData() {
		return data;
	}

	public void setData(ElectiveDynamicBean data) {
		this.data = data;
	}
	
}
