/*
 * Response bean that adds a list of NewApply entries to the fields inherited from MsgResult.
 */
package cn.com.belterix.contact.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class ApplyListResult extends MsgResult{

	private List<NewApply> list;

	public List<NewApply> getList() {
		return list;
	}

	public void setList(List<NewApply> list) {
		this.list = list;
	}
	
}
