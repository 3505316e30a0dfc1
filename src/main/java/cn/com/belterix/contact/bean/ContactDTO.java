/*
 * Holds one user's profile as returned by the server and converts it into the two local shapes the
 * app uses. toContact builds a ContactItem with pinyin search keys, a photo placeholder and a
 * numeric type. toAccount builds an Account with the same role mapping and stores its booleans as
 * 1 or 0. Both methods only read fields, so they can be called in any order once the setters have
 * been filled.
 */
package cn.com.belterix.contact.bean;

import cn.com.belterix.account.Account;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxBitmap;

public class ContactDTO {
	private String userId;// 用户id
	private String username;// 用户名
	private String name;// 姓名
	private String role;// 角色
	private boolean director;// 是不是老师or班主任
	private String schoolId;// 学校id
	private String schoolName;
	private String status;
	private boolean ecampus;// 是不是电子校园
	private String relation;

	private String classIds;// 班级ids
	private String apps;// 应用字段
	private String vfsUrl;
	private long loadingLatestTime;// 加载最新时间
	private String currDate;// 当前时间
	private Configs configs;
	private String mobile;
	private String email;
	private String needConfirmEmail;
	private String creditGet;
	private String creditLast;
	private String creditLevel;
	private boolean approve = false;
	private boolean success;
	private String message;
	public String getRelation() {
		return relation;
	}
	
	public void setRelation(String relation) {
		this.relation = relation;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getNeedConfirmEmail() {
		return needConfirmEmail;
	}

	public void setNeedConfirmEmail(String needConfirmEmail) {
		this.needConfirmEmail = needConfirmEmail;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public Configs getConfigs() {
		return configs;
	}

	public void setConfigs(Configs configs) {
		this.configs = configs;
	}
	
	public String getCurrDate() {
		return currDate;
	}

	public void setCurrDate(String currDate) {
		this.currDate = currDate;
	}
	
	public boolean isApprove() {
		return approve;
	}

	public void setApprove(boolean approve) {
		this.approve = approve;
	}
	
	public String getCreditGet() {
		return creditGet;
	}

	public void setCreditGet(String creditGet) {
		this.creditGet = creditGet;
	}
	public String getCreditLevel() {
		return creditLevel;
	}

	public void setCreditLevel(String creditLevel) {
		this.creditLevel = creditLevel;
	}

	public String getCreditLast() {
		return creditLast;
	}
	
	public void setCreditLast(String creditLast) {
		this.creditLast = creditLast;
	}
	
	public String getClassIds() {
		return classIds;
	}

	public void setClassIds(String classIds) {
		this.classIds = classIds;
	}

	public String getApps() {
		return apps;
	}

	public void setApps(String apps) {
		this.apps = apps;
	}

	public String getVfsUrl() {
		return vfsUrl;
	}

	public void setVfsUrl(String vfsUrl) {
		this.vfsUrl = vfsUrl;
	}
	
	public long getLoadingLatestTime() {
		return loadingLatestTime;
	}

	public void setLoadingLatestTime(long loadingLatestTime) {
		this.loadingLatestTime = loadingLatestTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isDirector() {
		return director;
	}

	public void setDirector(boolean director) {
		this.director = director;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isEcampus() {
		return ecampus;
	}

	public void setEcampus(boolean ecampus) {
		this.ecampus = ecampus;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}


	/**
	 * Copies the identity, school, class, app and status fields into a new ContactItem and derives
	 * its pinyin fields from name, so lookups by initials or by full pinyin work on the result.
	 */
	public ContactItem toContact() {
		ContactItem contact = new ContactItem();
		contact.setId(this.userId);
		contact.setName(this.name);
		contact.setUserName(username);
		contact.setNamePinYinHeadChar(PinYinUtils.getPinYinHeadChar(this.name));
		// The first-letter index is set only when the head-character string is non-empty.
		// Otherwise it stays as the new ContactItem had it, with no "#" fallback like the one the
		// ContactItem constructors use.
		if(contact.getNamePinYinHeadChar().length() > 0) {
			contact.setNameFirstPinYin(contact.getNamePinYinHeadChar().substring(0, 1));
		}
		contact.setNameQuanPin(PinYinUtils.getPingYin(this.name));
		// namePinyin receives the same head-character string as namePinYinHeadChar, not the full
		// pinyin.
		contact.setNamePinyin(PinYinUtils.getPinYinHeadChar(this.name));
		contact.setDirector(this.isDirector());
		contact.setSchoolId(this.getSchoolId());
		contact.setClassId(this.getClassIds());
		contact.setApps(this.getApps());
		contact.setRole(this.getRole());
		contact.setStatus(this.getStatus());
		contact.setEcampus(this.isEcampus());
		contact.setCurrDate(this.getCurrDate());
		
		// The photo carries only the user id, with no URL or download state set, unlike the
		// ContactItem constructors that build an avatar URL.
		FoxBitmap fb = new FoxBitmap();
		fb.setId(this.userId);
		
		contact.setPhoto(fb);
		// Role text maps to type codes: teacher 4, parent 5, student 6, and admin, system or
		// district 7. A non-empty role outside these six sets no type here, so the item keeps the
		// type it was created with.
		if(!StringUtils.isEmpty(role)) {
			if(role.equals("teacher")) contact.setType(4);
			else if(role.equals("student"))  contact.setType(6);
			else if(role.equals("parent"))  contact.setType(5);
			else if(role.equals("admin"))  contact.setType(7);
			else if(role.equals("system"))	contact.setType(7);
			else if(role.equals("district"))	contact.setType(7);
		}else {
			// A missing or empty role is treated as a teacher, type 4.
			contact.setType(4);
		}
		return contact;
	}
	
	/**
	 * Builds an Account with the same role codes as toContact, including the teacher default for
	 * an empty role.
	 */
	public Account toAccount() {
		Account account = new Account();
		account.setUserId(this.userId);
		account.setUsername(this.username);
		account.setName(this.name);
		if(!StringUtils.isEmpty(role)) {
			if(role.equals("teacher"))  account.setRole(4);
			else if(role.equals("student"))  account.setRole(6);
			else if(role.equals("parent"))  account.setRole(5);
			else if(role.equals("admin"))  account.setRole(7);
			else if(role.equals("system"))	account.setRole(7);
			else if(role.equals("district"))	account.setRole(7);
		}else {
			account.setRole(4);
		}
		// Account stores these flags as ints, so true becomes 1 and false becomes 0.
		account.setDirector(director?1:0);
		account.setSchoolId(this.schoolId);
		account.setStatus(status);
		account.setEcampus(this.ecampus?1:0);
		account.setClassId(classIds);
		account.setApps(apps);
		// The server username is filled from the same username value set above.
		account.setServerUsername(username);
		account.setCurrDate(currDate);
		account.setLoadingLatestTime(loadingLatestTime);
		return account;
	}
	
	
}
