/*
 * Holds one forum record (ids, name, message, member type and a total) and passes it between
 * Android components as a Parcel. writeToParcel and CREATOR must use the same field order. Only
 * eight fields cross the Parcel: userId, success, set and the two pinyin caches are dropped. The
 * pinyin getters build their value from name on first call and cache it. Equality and hashing rest
 * only on id and fieldId.
 */
package cn.com.belterix.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.com.belterix.util.PinYinUtils;

public class ForumDTO implements Parcelable {
	private String userId;
	private boolean success;
	private String msg;
	private String groupId;
	private String memberType;
	private long fieldId;
	private long id;
	private long forumId;
	private String name;
	private String namePinYin;
	private String nameQuanPin;
	private int set;
	private int total;

	public int getSet() {
		return set;
	}

	public void setSet(int set) {
		this.set = set;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getForumId() {
		return forumId;
	}

	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setNamePinYin(String namePinYin) {
		this.namePinYin = namePinYin;
	}

	public void setNameQuanPin(String nameQuanPin) {
		this.nameQuanPin = nameQuanPin;
	}

	public ForumDTO() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel is read back in exactly this order by createFromParcel. Adding, removing or
		// reordering a write here without the matching read shifts every later value.
		dest.writeLong(fieldId);
		dest.writeLong(forumId);
		dest.writeString(groupId);
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(msg);
		dest.writeInt(total);
		dest.writeString(memberType);

	}

	public static final Parcelable.Creator<ForumDTO> CREATOR = new Parcelable.Creator<ForumDTO>() {

		@Override
		public ForumDTO[] newArray(int size) {
			return new ForumDTO[size];
		}

		@Override
		public ForumDTO createFromParcel(Parcel source) {
			// Fields not read here stay at their defaults: userId and msg-independent flags such
			// as success are false or null.
			ForumDTO entity = new ForumDTO();
			entity.setFieldId(source.readLong());
			entity.setForumId(source.readLong());
			entity.setGroupId(source.readString());
			entity.setId(source.readLong());
			entity.setName(source.readString());
			entity.setMsg(source.readString());
			entity.setTotal(source.readInt());
			entity.setMemberType(source.readString());
			return entity;
		}
	};

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	/**
	 * The returned User gets only id, fieldId, name and msg from this object, plus a fixed type.
	 * Its forum id is filled from id.
	 */
	public User toUser() {
		User rt = new User();
		rt.setId(this.getId());
		rt.setFieldId(this.getFieldId());
		rt.setForumId(this.getId());
		rt.setName(this.getName());
		rt.setMsg(this.getMsg());
		rt.setType("forum");
		return rt;
	}

	@Override
	public String toString() {
		return "ForumDTO [fieldId=" + fieldId + ", id=" + id + ", name=" + name
				+ ", total=" + total + "]";
	}

	public String getNamePinYin() {
		String ret = "";
		// A null or empty name returns "#" and leaves the cache untouched.
		if (TextUtils.isEmpty(name)) {
			ret = "#";
		} else {
			// Computed once and kept. A later setName does not clear it, so the old pinyin stays
			// until setNamePinYin replaces it.
			if (namePinYin == null) {
				namePinYin = PinYinUtils.getPinYinHeadChar(name);
			}
			ret = namePinYin;
		}
		return ret;
	}

	public String getNameQuanPin() {
		String ret = "";
		if (TextUtils.isEmpty(name)) {
			ret = "#";
		} else {
			// Same caching rule as getNamePinYin, but this cache is filled with the full pinyin of
			// name.
			if (nameQuanPin == null) {
				nameQuanPin = PinYinUtils.getPingYin(name);
			}
			ret = nameQuanPin;
		}
		return ret;
	}

	/*
	 * (non-Javadoc) id与fieldId相等算同一对象
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ForumDTO other = (ForumDTO) obj;
		// Both id and fieldId must match. Name, forumId and the other fields play no part.
		if ((this.fieldId != other.getFieldId())||this.id != other.getId())
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects hash alike. For example, id 5 and
		// fieldId 12 hash the string "5:12".
		int i = (id + ":" + fieldId).hashCode();
		return i;
	}
}
