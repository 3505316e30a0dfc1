/*
 * Builds a sortable Contact for contact lists from a member, a class-notice receiver or a user.
 * Each constructor fills in the name and its pinyin forms through PinYinUtils. The receiver and
 * user constructors also make an avatar FoxBitmap from a URL prefix and record a group name. The
 * user constructor turns the role string into a number that isTeacher, isParent, isStudent and
 * isAdmin test. getSortLetters caches an uppercase first letter, or "#", for alphabetic grouping.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import android.text.TextUtils;

import cn.com.belterix.clover.common.sort.BaseSort;
import cn.com.belterix.contact.bean.Members;
import cn.com.belterix.lechat.core.entity.Contact;

import com.media.FoxBitmap;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.util.StringUtils;

public class ContactItem extends Contact implements BaseSort{

    private static final long serialVersionUID = 1L;
    private FoxBitmap photo;
    private String groupName;
    private int total;
	/**
	 * transient, so it is not serialized and getUser returns null after deserialization.
	 */
	private transient User user;

    private boolean selected = false;
    private String sortLetters;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ContactItem(){}

    /**
     * Sets id, name, pinyin fields and role only; no photo or group name is set.
     */
    public ContactItem(Members member) {
    	this.setId(member.getUid());
    	this.setName(member.getName());
    	this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(getName()));
    	String py = this.getNamePinYinHeadChar();
    	if (StringUtils.isEmpty(py)) {
    		this.setNameFirstPinYin("#");
    	} else {
    		this.setNameFirstPinYin(py.substring(0, 1));
    	}
    	this.setNameQuanPin(PinYinUtils.getPingYin(getName()));
    	// namePinyin gets the same head characters as namePinYinHeadChar; the full pinyin goes to
    	// nameQuanPin.
    	this.setNamePinyin(PinYinUtils.getPinYinHeadChar(getName()));
    	this.setRole(member.getRole());
    }

    public ContactItem(ClassNoticeReceiver user, String url, String groupName) {
        this.setId(String.valueOf(user.getId()));
        this.setName(user.getName());
        this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(getName()));
        // As in the other constructors, empty pinyin initials fall back to "#".
        String py = this.getNamePinYinHeadChar();
        if (StringUtils.isEmpty(py)) {
            this.setNameFirstPinYin("#");
        } else {
            this.setNameFirstPinYin(py.substring(0, 1));
        }
        this.setNameQuanPin(PinYinUtils.getPingYin(getName()));
    	this.setNamePinyin(PinYinUtils.getPinYinHeadChar(getName()));
        FoxBitmap pic = new FoxBitmap();
        String id = user.getId();
        // Keeps only the text after the last colon for the avatar id and URL, so "a:b:42" gives
        // "42"; the contact id set above keeps the full value.
        if (id != null && id.indexOf(":") != -1) {
            id = id.substring(id.lastIndexOf(":") + 1, id.length());
        }
        pic.setId(id);
        pic.setDownloadState(0);
        // The URL is prefix + "account/" + id + "/avatar", so a prefix "p/" gives
        // "p/account/42/avatar"; the prefix needs its own trailing slash.
        pic.setUrl( url + "account/" + id + "/avatar");

        setPhoto(pic);
        setAvatarUrl(pic.getUrl());

        setGroupName(groupName);
    }

    /**
     * @param user
     * @param url avatar url prefix
     * @param groupName people's group name
     */
    public ContactItem(User user, String url, String groupName) {
    	// The contact id comes from getId only when the user has a type and from userId otherwise;
    	// uid and the avatar always use userId.
    	if(user.getType() != null){
    		this.setId(String.valueOf(user.getId()));
    	}else
    		this.setId(String.valueOf(user.getUserId()));
    	this.setAttachmentType(user.getAttachmentType());
        this.setUid(String.valueOf(user.getUserId()));
        this.setFieldId(String.valueOf(user.getFieldId()));
        this.setForumId(String.valueOf(user.getForumId()));
        this.setName(user.getName());
        this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(getName()));
    	String py = this.getNamePinYinHeadChar();
    	if (StringUtils.isEmpty(py)) {
    		this.setNameFirstPinYin("#");
    	} else {
    		this.setNameFirstPinYin(py.substring(0, 1));
    	}
        this.setNameQuanPin(PinYinUtils.getPingYin(getName()));
    	this.setNamePinyin(PinYinUtils.getPinYinHeadChar(getName()));
        this.setMsg(user.getMsg());
        FoxBitmap pic = new FoxBitmap();
        pic.setId(String.valueOf(user.getUserId()));
        pic.setDownloadState(0);
        pic.setUrl( url + "account/" 
        		+ user.getUserId() + "/avatar");

        setPhoto(pic);
        setAvatarUrl(pic.getUrl());
        //类型status
        if(user.getType() != null){
        	// Status follows the user's type and is set to null when there is none.
        	this.setStatus(user.getType());
        }else
        	this.setStatus(null);
        //用户类型type
        if (!StringUtils.isEmpty(user.getRole())) {
			// teacher maps to 4, parent to 5, student to 6, and admin, system or district to 7; an
			// empty role defaults to 4, and any other role leaves the type unchanged.
			if (user.getRole().equals("teacher")) {
				setType(4);
			} else if (user.getRole().equals("student")) {
				setType(6);
			} else if (user.getRole().equals("parent")) {
				setType(5);
			} else if (user.getRole().equals("admin") 
					|| user.getRole().equals("system")
					|| user.getRole().equals("district")) {
				setType(7);
			}
		} else {
			setType(4);
		}
        setGroupName(groupName);
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public FoxBitmap getPhoto() {
        return photo;
    }
    
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPhoto(FoxBitmap photo) {
        this.photo = photo;
    }

	public boolean isTeacher() {
		// Admins (type 7) also count as teachers.
		return getType() == 4 || isAdmin();
	}

	public boolean isParent() {
		return getType() == 5;
	}

	public boolean isStudent() {
		return getType() == 6;
	}

	public boolean isAdmin() {
		return getType() == 7;
	}

	/**
	 * The hash uses name, as equals does, so the same contact under two group names compares
	 * equal and hashes the same.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Contact's own equality must hold too, so a matching name alone is not enough.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactItem other = (ContactItem) obj;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!getName().equals(other.getName()))
			return false;
		return true;
	}
	
	@Override
	public String getSortLetters() {
    	// Computed once and cached; a later change to nameQuanPin does not update it. For example,
    	// "zhang" gives "Z", and a pinyin that starts with a digit or is empty gives "#".
    	if (!TextUtils.isEmpty(sortLetters)) {
    		return sortLetters;
    	}else {
			if (TextUtils.isEmpty(getNameQuanPin())) {
				sortLetters = "#";
			} else {
				sortLetters = getNameQuanPin().substring(0, 1).toUpperCase();
				if (sortLetters.matches("[A-Z]")) {
				} else {
					sortLetters = "#";
				}
			}
			return sortLetters;
		}
	}
}
