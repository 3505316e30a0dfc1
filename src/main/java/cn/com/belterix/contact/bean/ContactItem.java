/*
 * Contact entry shown in contact lists, built from a Members record, a User or a
 * ClassNoticeReceiver. Each constructor fills name-derived pinyin fields for search and sorting,
 * using "#" as the first letter when there is no head character. The User and receiver forms also
 * build an avatar photo from a base URL. The role helpers read the numeric type, and
 * getSortLetters derives and caches the index letter used for sorting.
 */
package cn.com.belterix.contact.bean;

import android.text.TextUtils;

import cn.com.belterix.clover.common.sort.BaseSort;
import cn.com.belterix.lechat.core.entity.Contact;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxBitmap;

public class ContactItem extends Contact implements BaseSort{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Free slot for a caller's object; being transient, Java serialization leaves it out.
	 */
	public transient Object obj;
	
	private FoxBitmap photo;
	private int total;
	/**
	 * Also transient, so a deserialized item has no User.
	 */
	private transient User user;
	private boolean selected = false;
	private String sortLetters;
	private String groupName;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public ContactItem() {
		super();
	}
	
	public ContactItem(Members member) {
		super();
		this.setId(member.getUid());
		this.setName(member.getName());
		this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(this.getName()));
		String firstPyin = this.getNamePinYinHeadChar();
		if(StringUtils.isEmpty(firstPyin)){
			this.setNameFirstPinYin("#");
		}else{
			this.setNameFirstPinYin(firstPyin.substring(0, 1));
		}
		this.setNameQuanPin(PinYinUtils.getPingYin(this.getName()));
		this.setNamePinyin(PinYinUtils.getPinYinHeadChar(this.getName()));
		this.setRole(member.getRole());
	}
	
	/**
	 * baseUrl is joined to "account/<userId>/avatar" with no separator added; for example, base
	 * "B/" and user 5 give "B/account/5/avatar". group becomes groupName.
	 */
	public ContactItem(User user, String baseUrl, String group) {
		super();
		// When the User has a type, id comes from getId and status from that type. Otherwise id
		// falls back to the user id and status is null. uid always holds the user id.
		if(user.getType() != null) {
			this.setId(String.valueOf(user.getId()));
		} else {
			this.setId(String.valueOf(user.getUserId()));
		}
		this.setUid(String.valueOf(user.getUserId()));
		this.setFieldId(String.valueOf(user.getFieldId()));
		this.setForumId(String.valueOf(user.getForumId()));
		this.setName(user.getName());
		this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(this.getName()));
		String firstPyin = this.getNamePinYinHeadChar();
		if(StringUtils.isEmpty(firstPyin)){
			this.setNameFirstPinYin("#");
		}else{
			this.setNameFirstPinYin(firstPyin.substring(0, 1));
		}
		this.setNameQuanPin(PinYinUtils.getPingYin(this.getName()));
		this.setNamePinyin(PinYinUtils.getPinYinHeadChar(this.getName()));
		this.setMsg(user.getMsg());
		FoxBitmap fb = new FoxBitmap();
		fb.setId(String.valueOf(user.getUserId()));
		fb.setDownloadState(0);
		fb.setUrl(baseUrl + "account/" + user.getUserId() + "/avatar");
		this.setPhoto(fb);
		if(user.getType() != null) {
			this.setStatus(user.getType());
		} else {
			this.setStatus(null);
		}
		// Uses the same role codes as ContactDTO: teacher 4, parent 5, student 6, admin, system or
		// district 7, and an empty role 4. Any other role leaves the type unset.
		if(!StringUtils.isEmpty(user.getRole())) {
			if(user.getRole().equals("teacher")) this.setType(4);
			else if(user.getRole().equals("student")) this.setType(6);
			else if(user.getRole().equals("parent")) this.setType(5);
			else if(user.getRole().equals("admin") || user.getRole().equals("system") || user.getRole().equals("district")) this.setType(7);
		} else {
			this.setType(4);
		}
		this.setGroupName(group);
	}
	
	/**
	 * The item id is kept whole, but the photo id and avatar URL use only the part after the last
	 * colon.
	 */
	public ContactItem(ClassNoticeReceiver user, String baseUrl, String group) {
		super();
		this.setId(String.valueOf(user.getId()));
		this.setName(user.getName());
		this.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(this.getName()));
		String firstPyin = this.getNamePinYinHeadChar();
		// As in the other constructors, a name with no pinyin head character gets "#".
		if(StringUtils.isEmpty(firstPyin)){
			this.setNameFirstPinYin("#");
		}else{
			this.setNameFirstPinYin(firstPyin.substring(0, 1));
		}
		this.setNameQuanPin(PinYinUtils.getPingYin(this.getName()));
		this.setNamePinyin(PinYinUtils.getPinYinHeadChar(this.getName()));
		FoxBitmap fb = new FoxBitmap();
		String id = user.getId();
		// Example: "x:y:42" becomes "42"; an id without a colon is used unchanged.
		if(id != null && id.indexOf(":") != -1) id = id.substring(id.lastIndexOf(":") + 1, id.length());
		fb.setId(id);
		fb.setDownloadState(0);
		fb.setUrl(baseUrl + "account/" + id + "/avatar");
		this.setPhoto(fb);
		this.setGroupName(group);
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
	
	/**
	 * Admins, type 7, count as teachers too.
	 */
	public boolean isTeacher() {
		if(this.getType() == 4 || this.isAdmin()) return true;
		return false;
	}
	
	public boolean isParent() {
		if(this.getType() == 5) return true;
		return false;
	}
	public boolean isStudent() {
		if(this.getType() == 6) return true;
		return false;
	}
	
	public boolean isAdmin() {
		if(this.getType() == 7) return true;
		return false;
	}
	
	
	/**
	 * The hash mixes in the name, as equals does, so two equal items with different group names
	 * hash the same.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		return result;
	}

	/**
	 * Requires equality in Contact as well as equal names; group name, photo and selection are not
	 * compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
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

	/**
	 * Computed once and cached: the first letter of the full pinyin, uppercased, if it is A to Z,
	 * and "#" otherwise. Example: "zhang" gives "Z", and empty pinyin gives "#". A later name
	 * change does not recompute it.
	 */
	@Override
	public String getSortLetters() {
		if(!TextUtils.isEmpty(sortLetters)){
			return sortLetters;
		} else {
			if(TextUtils.isEmpty(getNameQuanPin())){
				sortLetters = "#";
				return sortLetters;
			}else {
				sortLetters = getNameQuanPin().substring(0, 1).toUpperCase();
				if(sortLetters.matches("[A-Z]")){
					return sortLetters;
				}else {
					sortLetters = "#";
					return sortLetters;
				}
			} 
		}
		
	}
	
	
}
