/*
 * Holds two contact lists, one for the class and one for friends, each stored and returned as the
 * same list reference.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.contact.bean.ContactDTO;

import java.util.List;

public class ReceiversDTO {
	private List<ContactDTO> clazz;
	private List<ContactDTO> friend;
	public List<ContactDTO> getClazz() {
		return clazz;
	}
	public List<ContactDTO> getFriend() {
		return friend;
	}
	public void setClazz(List<ContactDTO> clazz) {
		this.clazz = clazz;
	}
	public void setFriend(List<ContactDTO> friend) {
		this.friend = friend;
	}
	
}
