/*
 * Mutable bean holding a user's profile for the album screens, together with the request outcome
 * in success and message. Most profile values, including the counts and credit figures, are kept
 * as strings exactly as set. Chat pinning is stored in two fields that one getter combines. Two
 * error flags record whether the feed and decoration parts failed, separately from the overall
 * result.
 */
package cn.com.belterix.clover.album.model;

import cn.com.belterix.tweet.entity.ProfileHonourModle;

import java.util.List;

public class ProfileModle {
	
	/**
	 * Outcome of the whole profile request; feedError and decorationError report partial failures
	 * independently of it.
	 */
	private boolean success;
	private String message;
	
	private String id;
	private String name;
	private String role;
	private String status;
	/**
	 * The counts are strings, so callers must parse them before doing arithmetic.
	 */
	private String essayCount;
	private String viewCount;
	private String classNames;
	private String feed;
	private String creditLevel;
	private String creditGet;
	private String creditLast;
	private String friendStatus;
	private String mobile;
	private boolean relativeStatus;
	/**
	 * Honour entries for the profile; the setter stores the given list reference, so changes made
	 * through either side are shared.
	 */
	private List<ProfileHonourModle> decoration;
	private String schoolUserId;
	/**
	 * Set when the feed part failed to load; read through getFeedError, not isFeedError.
	 */
	private boolean feedError;
	private boolean decorationError;
	private String schoolName;
    /**
     * Pinned-chat id; it only takes effect while isTop is true, see getChatTopId.
     */
    private long chatTopId;
    private boolean isTop;

    public void setTop(boolean isTop){
        this.isTop = isTop;
    }

    public void setChatTopId(long chatTopId){
        this.chatTopId = chatTopId;
    }

    /**
     * Returns the stored id only when the chat is pinned, otherwise -1. For example, chatTopId 42
     * with isTop false reads back as -1 and becomes 42 once setTop(true) is called, so the two
     * setters can run in either order.
     */
    public long getChatTopId(){
        return isTop ? chatTopId : -1;
    }

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEssayCount() {
		return essayCount;
	}

	public void setEssayCount(String essayCount) {
		this.essayCount = essayCount;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getClassNames() {
		return classNames;
	}

	public void setClassNames(String classNames) {
		this.classNames = classNames;
	}

	public List<ProfileHonourModle> getDecoration() {
		return decoration;
	}

	public void setDecoration(List<ProfileHonourModle> decoration) {
		this.decoration = decoration;
	}

	public String getFeed() {
		return feed;
	}

	public void setFeed(String feed) {
		this.feed = feed;
	}

	public boolean getFeedError() {
		return feedError;
	}

	public void setFeedError(boolean feedError) {
		this.feedError = feedError;
	}

	public boolean getDecorationError() {
		return decorationError;
	}

	public void setDecorationError(boolean decorationError) {
		this.decorationError = decorationError;
	}

	public String getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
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

	public void setRelativeStatus(boolean relativeStatus) {
		this.relativeStatus = relativeStatus;
	}

	public boolean isRelativeStatus() {
		return relativeStatus;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSchoolUserId() {
		return schoolUserId;
	}

	public void setSchoolUserId(String schoolUserId) {
		this.schoolUserId = schoolUserId;
	}

	
}
