/*
 * Contact record mapped by xUtils annotations to table tb_contact_user and used as a sortable list
 * entry through BaseSort. Equality and hashing use only userId, so lists and sets treat users with
 * the same userId as one contact whatever their row id. Sort letters are derived from the name
 * through CharacterParser when the name is set or first read, with "#" as the fallback. A weak
 * reference links a user to its TreeNode without keeping that node alive.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.contact.bean.NewFriend;
import android.text.TextUtils;

import cn.com.belterix.clover.common.sort.BaseSort;
import cn.com.belterix.clover.common.sort.CharacterParser;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Tag;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.ref.WeakReference;

@Table(name="tb_contact_user")
public class User implements BaseSort {

	private String pgname;
	public String getPgname() {
		return pgname;
	}

	public void setPgname(String pgname) {
		this.pgname = pgname;
	}

	@Transient
	private transient WeakReference<TreeNode> nodeRef;
	private long groupId;
	
	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	/**
	 * setNodeRef must have been called first, since nodeRef starts null. The method returns null
	 * once the node has been garbage-collected.
	 */
	public TreeNode getTreeNode() {
		return nodeRef.get();
	}
	
	public void setNodeRef(TreeNode node) {
		nodeRef = new WeakReference<TreeNode>(node);
	}
	
	@Column
	private String isNewF;
	private long parentId;
	
	public String getIsNewF() {
		return isNewF;
	}

	public long getParentId() {
		return parentId;
	}
	
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setIsNewF(String isNewF) {
		this.isNewF = isNewF;
	}

	public User(){
		
	}
	
	/**
	 * setName also computes the sort letters. The friend's uid is turned into userId, which is the
	 * key for equals and hashCode.
	 */
	public User(NewFriend friend){
		setName(friend.getName());
		setRole(friend.getRole());
		setUserId(Long.valueOf(friend.getUid()));
	}

	public boolean isGroupTitle() {
		return isGroupTitle;
	}

	public void setGroupTitle(boolean isGroupTitle) {
		this.isGroupTitle = isGroupTitle;
	}
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Column
	private boolean isGroupTitle;
	@Column 
	private String mobile;
	@Column
	private String role;
	@Column
	private String uid;
	private String msg;
	private String type;
	private long sendTime;
	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}
	
	@Transient
	private boolean isHas=false;

	public boolean isHas() {
		return isHas;
	}

	public void setHas(boolean isHas) {
		this.isHas = isHas;
	}
	@Transient
	private boolean isChecked=false;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	private Attachment.Type attachmentType;
	private long forumId;
	private long fieldId;
	@Column
	private String gname;
	/**
	 * Primary key for the xUtils table; it is separate from userId, which drives equality.
	 */
	@Id
	private long id;
	@Column
	private String name;
	@Column 
	private long userId;
	/**
	 * Created lazily by initSortLetters and reused for later names.
	 */
	private CharacterParser parser;
	private String sortLetters;

	public Attachment.Type getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(Attachment.Type attachmentType) {
		this.attachmentType = attachmentType;
	}

	public long getForumId() {
		return forumId;
	}

	public void setForumId(long forumId) {
		this.forumId = forumId;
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


	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	/**
	 * Recomputes the sort letters. A null or empty name leaves the previous letters in place.
	 */
	public void setName(String name) {
		this.name = name;
		initSortLetters();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Folds the 64-bit userId into an int by XOR-ing its high and low halves; userId 5 gives 31 *
	 * 1 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	/**
	 * Compares only userId, so two rows with different id but equal userId are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (userId != other.userId)
			return false;
		return true;
	}
	

	
	/**
	 * The tag id is the decimal text of userId and the title is the name.
	 */
	public Tag toTag(){
		Tag tag =new Tag();
		tag.setId(String.valueOf(this.getUserId()));
		tag.setTitle(this.getName());
		return tag;
	}

	/**
	 * If the letters are empty it tries computing them from the name. If that still yields
	 * nothing, it stores "#" and returns it, so a user with a null name sorts under "#" until
	 * setName is called with a real name.
	 */
	@Override
	public String getSortLetters() {
		if (TextUtils.isEmpty(this.sortLetters))
			initSortLetters();
		return !TextUtils.isEmpty(this.sortLetters) ? this.sortLetters : (this.sortLetters = "#");
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	/**
	 * Stores the whole string CharacterParser.getSelling returns for the trimmed name,
	 * upper-cased. It does nothing for an empty name.
	 */
	private void initSortLetters(){
		if (!TextUtils.isEmpty(name)){
			if (parser == null)
				parser = new CharacterParser();
			String pinyin = parser.getSelling(name.trim());
			this.sortLetters = pinyin.toUpperCase();
		}
	}
}
