/*
 * Holds a user's local notification settings as an xUtils table row. Fields marked @Column are
 * stored in tb_native_setting, keyed by the @Id field. Those marked @Transient are never stored,
 * so they keep only the values set in memory. Several flags have two accessor names, such as
 * getIsNotification and isNotification, that read or write the same field.
 */
package cn.com.belterix.clover.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "tb_native_setting")
public class NativeSetting {
	
	/**
	 * Primary key of the row.
	 */
	@Id
    private long id;
	
	/**
	 * Stored flags: sound, tweet, vibration, the user id and each notice type.
	 */
	@Column
	private boolean isSoundRemind;
	@Transient
	private boolean isNotification;
	@Transient
	private boolean isChatMessage;
	@Transient
	private boolean isReceiveNotification;
	@Column
	private boolean isTweet;
	@Transient
	private boolean isHomework;
	
	/**
	 * Starts as an empty string rather than null.
	 */
	@Transient
	private String timeInterval = "";
	@Transient
	private boolean isTweenNotice;
	@Column
	private boolean isVibrationRemind;
	@Column
	private String userId;
	@Column
	private boolean isHomeWorkNotice;
	@Column
	private boolean isExamNotice;
	@Column
	private boolean isAtMeNotice;
	@Column
	private boolean isInfoNotice;
	@Column
	private boolean isGroupNotice;
	@Column
	private boolean isWeiKeNotice;
	
	public boolean isTweenNotice() {
		return isTweenNotice;
	}
	public void setTweenNotice(boolean isTweenNotice) {
		this.isTweenNotice = isTweenNotice;
	}
	public boolean isInfoNotice() {
		return isInfoNotice;
	}
	public void setInfoNotice(boolean isInfoNotice) {
		this.isInfoNotice = isInfoNotice;
	}
	public boolean isGroupNotice() {
		return isGroupNotice;
	}
	public void setGroupNotice(boolean isGroupNotice) {
		this.isGroupNotice = isGroupNotice;
	}
	public boolean isWeiKeNotice() {
		return isWeiKeNotice;
	}
	public void setWeiKeNotice(boolean isWeiKeNotice) {
		this.isWeiKeNotice = isWeiKeNotice;
	}
	public boolean isHomeWorkNotice() {
		return isHomeWorkNotice;
	}
	public void setHomeWorkNotice(boolean isHomeWorkNotice) {
		this.isHomeWorkNotice = isHomeWorkNotice;
	}
	public boolean isExamNotice() {
		return isExamNotice;
	}
	public void setExamNotice(boolean isExamNotice) {
		this.isExamNotice = isExamNotice;
	}
	public boolean isAtMeNotice() {
		return isAtMeNotice;
	}
	public void setAtMeNotice(boolean isAtMeNotice) {
		this.isAtMeNotice = isAtMeNotice;
	}
	public long getId(){
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Reads the same field as isReceiveNotification().
	 */
	public boolean getIsReceiveNotification() {
		return isReceiveNotification;
	}
	/**
	 * Writes the same field as setIsReceiveNotification().
	 */
	public void setReceiveNotification(boolean isReceiveNotification) {
		this.isReceiveNotification = isReceiveNotification;
	}
	/**
	 * isTweet has a setter with the Is prefix but only isTweet() as its getter.
	 */
	public void setIsTweet(boolean isTweet) {
		this.isTweet = isTweet;
	}
	public boolean getIsChatMessage() {
		return isChatMessage;
	}
	public void setIsChatMessage(boolean isChatMessage) {
		this.isChatMessage = isChatMessage;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTimeInterval() {
		return timeInterval;
	}
	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}
	public boolean getIsSoundRemind() {
		return isSoundRemind;
	}
	public void setIsSoundRemind(boolean isSoundRemind) {
		this.isSoundRemind = isSoundRemind;
	}
	/**
	 * Reads the same field as isNotification().
	 */
	public boolean getIsNotification() {
		return isNotification;
	}
	public void setIsNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}
	public boolean getIsHomework() {
		return isHomework;
	}
	public void setIsHomework(boolean isHomework) {
		this.isHomework = isHomework;
	}
	public boolean isNotification() {
		return isNotification;
	}
	public void setIsReceiveNotification(boolean isReceiveNotification) {
		this.isReceiveNotification = isReceiveNotification;
	}
	public boolean isReceiveNotification() {
		return isReceiveNotification;
	}
	public boolean isSoundRemind() {
		return isSoundRemind;
	}
	public boolean isTweet() {
		return isTweet;
	}
	public boolean isHomework() {
		return isHomework;
	}
	public boolean isVibrationRemind() {
		return isVibrationRemind;
	}
	/**
	 * Writes the same field as setVibrationRemind().
	 */
	public void setIsVibrationRemind(boolean isVibrationRemind) {
		this.isVibrationRemind = isVibrationRemind;
	}
	public void setVibrationRemind(boolean isVibrationRemind) {
		this.isVibrationRemind = isVibrationRemind;
	}
	public boolean isChatMessage() {
		return isChatMessage;
	}
	
	
}
