/*
 * Represents one comment, which can carry nested replies in childlist and so forms a tree of
 * messages. It is Serializable with a fixed serialVersionUID, so serialized copies stay compatible
 * while the field set is unchanged. Besides the text, author and parent fields it holds a support
 * count and two flags: supportCheck, which nothing here sets except its setter, and isFleaf, which
 * only the constructor sets to true.
 */
package cn.com.belterix.announ.bean;

import java.io.Serializable;
import java.util.List;

public class AnnouncementCommentMessage implements Serializable {
	private static final long serialVersionUID = 1518109980074518477L;
	private String id;
	private String content;
	private String parentId;
	private String userId;
	private String username;
	private String scrq;
	/**
	 * Replies nested under this comment; each element is itself a message with its own childlist.
	 */
	private List<AnnouncementCommentMessage> childlist;
	private int supportNum;
	/**
	 * Not set by the constructor, so it starts false until setSupportCheck is called.
	 */
	private boolean supportCheck;
	private boolean isFleaf;

	public List<AnnouncementCommentMessage> getChildlist() {
		return childlist;
	}
	public void setChildlist(List<AnnouncementCommentMessage> childlist) {
		this.childlist = childlist;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getUserId() {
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
	public String getScrq() {
		return scrq;
	}
	public void setScrq(String scrq) {
		this.scrq = scrq;
	}
	public int getSupportNum() {
		return supportNum;
	}
	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}
	/**
	 * Sets every field except supportCheck and marks isFleaf true. Because the class has no no-arg
	 * constructor, Gson creates instances without running this one, so parsed messages get isFleaf
	 * only from JSON or keep the default false.
	 */
	public AnnouncementCommentMessage(String id, String content,
			String parentId, String userId, String username,
			int supportNum,List<AnnouncementCommentMessage> childlist,String scrq) {
		super();
		this.id = id;
		this.content = content;
		this.parentId = parentId;
		this.userId = userId;
		this.username = username;
		this.supportNum = supportNum;
		this.childlist = childlist;
		this.scrq = scrq;
		isFleaf = true;
	}
	public boolean isSupportCheck() {
		return supportCheck;
	}
	public void setSupportCheck(boolean supportCheck) {
		this.supportCheck = supportCheck;
	}
	public boolean isFleaf() {
		return isFleaf;
	}
	public void setFleaf(boolean isFleaf) {
		this.isFleaf = isFleaf;
	}
}
