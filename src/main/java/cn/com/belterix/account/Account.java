/*
 * Holds one account as a row of the xUtils table tb_account, while the @Transient fields stay only
 * in memory for UI state. Several getters turn a null or empty field into an empty string and
 * write that back into the field. Later reads, and any later save, then see "" instead of the old
 * value. toContactItem turns the account into a ContactItem for the contact layer. equals and
 * hashCode identify an account by its userId alone.
 */
package cn.com.belterix.account;

import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.StringUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.media.FoxBitmap;

@Table(name = "tb_account")
public class Account {

	@Transient
	private boolean isSelected;

	/**
	 * Primary key of the table row. It is separate from userId, which equals and hashCode use
	 * instead.
	 */
	@Id
	private long id;

	@Transient
	private long loadingLatestTime;

	@Column
	private String userId;

	@Column
	private String username;

	@Column
	private String password;

	@Column @Deprecated
	private String photoJson;

	@Column
	private int role;

	@Column
	private int director;

	@Column
	private String owenerId;

	@Column
	private String schoolId;

	private String classId;

	@Column
	private String name;

	@Column
	private String status;

	@Transient
	private String serverUsername;

	private int ecampus;

	private String apps;

	@Transient
	private String currDate;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public long getLoadingLatestTime() {
		return loadingLatestTime;
	}

	public void setLoadingLatestTime(long loadingLatestTime) {
		this.loadingLatestTime = loadingLatestTime;
	}
	public String getApps() {
		return apps;
	}

	public void setApps(String apps) {
		this.apps = apps;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns "" in place of any value that StringUtils.isEmpty rejects, and stores that "" in the
	 * field. This lets equals call equals on the result, and a later save writes "" rather than
	 * the old value.
	 */
	public String getUserId() {
		if (StringUtils.isEmpty(userId)) {
			userId = "";
		}
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhotoJson() {
		return photoJson;
	}

	public void setPhotoJson(String photoJson) {
		this.photoJson = photoJson;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRole() {
		return role;
	}

	/**
	 * Maps the numeric role code to a text label: 4 teacher, 5 parent, 6 student, 7 admin. Any
	 * other code gives an empty string, for example 0 on an account whose role was never set.
	 */
	public String getAccountRole() {
		String accountRole = "";
		switch (role) {
		case 4:
			accountRole = "teacher";
			break;
		case 5:
			accountRole = "parent";
			break;
		case 6:
			accountRole = "student";
			break;
		case 7:
			accountRole = "admin";
			break;
		default:
			break;
		}
		return accountRole;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getOwenerId() {
		return owenerId;
	}

	public void setOwenerId(String owenerId) {
		this.owenerId = owenerId;
	}

	public int getDirector() {
		return director;
	}

	public void setDirector(int director) {
		this.director = director;
	}

	/**
	 * Like getStatus, this permanently replaces a null field with "", so callers such as
	 * toContactItem never receive null here.
	 */
	public String getSchoolId() {
		if (schoolId == null) {
			schoolId = "";
		}
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStatus() {
		if (status == null) {
			status = "";
		}
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getEcampus() {
		return ecampus;
	}

	public void setEcampus(int ecampus) {
		this.ecampus = ecampus;
	}

	public String getServerUsername() {
		return serverUsername;
	}

	public void setServerUsername(String serverUsername) {
		this.serverUsername = serverUsername;
	}

	public String getCurrDate() {
		return currDate;
	}

	public void setCurrDate(String currDate) {
		this.currDate = currDate;
	}

	/**
	 * Copies each field through its getter, so userId, schoolId and status arrive already
	 * normalized. The int fields director and ecampus become booleans that are true for any
	 * non-zero value, so director 2 gives true.
	 */
	public ContactItem toContactItem() {
		ContactItem contact = new ContactItem();
		contact.setId(getUserId());
		contact.setName(getName());
		contact.setUserName(getUsername());
		contact.setType(getRole());
		contact.setDirector(getDirector() != 0);
		contact.setSchoolId(getSchoolId());
		contact.setClassId(getClassId());
		contact.setStatus(getStatus());
		contact.setEcampus(getEcampus() != 0);
		contact.setApps(getApps());
		// The photo starts as an empty FoxBitmap carrying only the contact id; no image data is
		// set here.
		FoxBitmap fb = new FoxBitmap();
		fb.setId(contact.getId());
		contact.setPhoto(fb);
		return contact;
	}

	/**
	 * Two accounts are equal when their userIds match, whatever their ids. Two accounts with empty
	 * userIds both normalize to "" and therefore compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Account other = (Account) o;
		return this.getUserId().equals(other.getUserId());
	}

	@Override
	public int hashCode() {
		// Built from the same normalized userId that equals uses, so equal accounts get equal hash
		// codes.
		return 31 + (this.getUserId() == null ? 0 : this.getUserId().hashCode());
	}
}
