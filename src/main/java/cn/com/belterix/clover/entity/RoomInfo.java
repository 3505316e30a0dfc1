package cn.com.belterix.clover.entity;

/**
 * Room part of a property QR code reply ("fj"): the room's number, name and the area it is in,
 * which the scanner hands to the room's screen.
 */
public class RoomInfo {
	private String fjbh;
	private String roomName;
	private String roomFatherName;

	public String getFjbh() {
		return fjbh;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getRoomFatherName() {
		return roomFatherName;
	}
}
