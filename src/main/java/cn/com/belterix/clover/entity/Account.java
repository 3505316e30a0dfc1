package cn.com.belterix.clover.entity;

import cn.com.belterix.clover.model.ContactItem;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.media.FoxBitmap;
import cn.com.belterix.util.StringUtils;

/**
 * Persisted in tb_account through xUtils; only fields marked Column or Id are stored, and fields
 * marked Transient exist only in memory.
 */
@Table(name="tb_account")
public class Account {

	@Transient
	private boolean isSelected;
	
	@Transient
	private long loadingLatestTime;
	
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

	@Id()
	private long id;
	
	@Column()
	private String userId;
	
	@Column()
	private String username;
	
	@Column()
	private String password;
	
	@Deprecated
	@Column()
	private String photoJson;
	
	@Column()
	private String name;
	
	@Column()
	private int role;
	
	@Column()
	private String owenerId;
	
	@Column()
	private int director;
	
	@Column()
	private String schoolId;
	
	@Column()
	private String status;

	/**
	 * These three fields carry no annotation, so saving and reloading an account does not bring
	 * them back.
	 */
	private int ecampus;
	
	private String apps;
	
	private String classId;
	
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

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserId() {
		// Turns null or empty into "" and stores it, so equals and hashCode never meet a null
		// userId.
		if(StringUtils.isEmpty(userId)){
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
	 * Maps the numeric role to a label: 4 gives teacher, 5 parent, 6 student, 7 admin; any other
	 * value gives "".
	 */
	public String getAccountRole(){
		String str = "";
		switch(role){
			case 4:
				str = "teacher";
				break;
			case 6:
				str = "student";
				break;
			case 5:
				str = "parent";
				break;
			case 7:
				str = "admin";
				break;
		}
		return str;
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

	public String getSchoolId() {
		// Turns null into "" and stores it, so toContactItem never passes null.
		if(schoolId == null){
			schoolId = "";
		}
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStatus() {
		if(status == null){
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

	@Transient
	private String serverUsername;
	
	@Transient
	private String currDate;
	
	public String getCurrDate() {
		return currDate;
	}

	public void setCurrDate(String currDate) {
		this.currDate = currDate;
	}
	
	/**
	 * Director and ecampus become booleans that are true for any nonzero value. The photo is keyed
	 * by the same user id as the contact.
	 */
	public ContactItem toContactItem(){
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
		FoxBitmap fb = new FoxBitmap();
		fb.setId(contact.getId());
		contact.setPhoto(fb);
		return contact;
	}

	/**
	 * Identity is the userId alone, so two rows with different id but the same userId are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		if(null == obj){
			return false;
		}
		if(getClass() != obj.getClass()){
			return false;
		}
		Account other =	(Account)obj;
		if(!getUserId().equals(other.getUserId())){
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// getUserId never returns null, so the zero branch is never taken; the hash stays
		// consistent with equals.
		result = prime * result + ((getUserId() == null) ? 0 : getUserId().hashCode());
		return result;
	}
	
}
