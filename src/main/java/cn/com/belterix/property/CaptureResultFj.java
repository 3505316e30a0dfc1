/*
 * Gson target for a reply whose name is fj, carrying a RoomInfo and a list of CaptureEquip
 * records; PropertyApiImpl can return it, but the detail screen treats it as no data.
 */
package cn.com.belterix.property;

import cn.com.belterix.clover.entity.RoomInfo;

import java.util.List;

public class CaptureResultFj {
	private String name;
	private RoomInfo roomInfo;
	private List<CaptureEquip> value;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public List<CaptureEquip> getValue() {
		return value;
	}
	public void setValue(List<CaptureEquip> value) {
		this.value = value;
	}
	public RoomInfo getRoomInfo() {
		return roomInfo;
	}
	public void setRoomInfo(RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}
	
	
}
