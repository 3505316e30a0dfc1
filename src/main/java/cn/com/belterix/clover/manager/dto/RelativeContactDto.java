/*
 * Holds a relative's display name and a user string, and turns them into a ContactItem. The
 * ContactItem gets pinyin search fields, the raw user string as its status, and an id and photo
 * taken from the part of the user string after the first colon.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxBitmap;

public class RelativeContactDto {

	private String name;
	private String user;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}

	public ContactItem toContact(){
		ContactItem contact = new ContactItem();
		contact.setName(name);
		contact.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(name));
		// A name with no pinyin initial gets "#" as its first letter.
		if (StringUtils.isEmpty(contact.getNamePinYinHeadChar())) {
			contact.setNameFirstPinYin("#");
		} else {
			contact.setNameFirstPinYin(contact.getNamePinYinHeadChar().substring(0, 1));
		}
		
		contact.setNameQuanPin(PinYinUtils.getPingYin(name));
		contact.setNamePinyin(PinYinUtils.getPinYinHeadChar(name));		
		
		// The raw user string, colon and all, becomes the status.
		contact.setStatus(user);
		contact.setId(getUserID());
		FoxBitmap fb = new FoxBitmap();
		fb.setId(contact.getId());
		contact.setPhoto(fb);
		return contact;
	}
	
	public String getUserID(){
		String userid = "-1";
		// Example: "p:123" gives "123", and "a:b:c" splits at the first colon and gives "b:c". An
		// empty string, or one with no colon, gives "-1", which then also becomes the photo id.
		if(!StringUtils.isEmpty(user) && user.contains(":")) {
			userid = user.substring(user.indexOf(":")+1);
		}
		return userid;
	}
}
