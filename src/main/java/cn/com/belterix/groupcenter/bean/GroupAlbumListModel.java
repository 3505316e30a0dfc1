/*
 * Serializable data holder for one album entry in a list, with plain getters and setters and a
 * separate selection flag. Two instances are equal exactly when their ids match, and the hash
 * comes from the id alone. No other field, including the selection flag, affects equality or
 * hashing.
 */
package cn.com.belterix.groupcenter.bean;

import java.io.Serializable;

public class GroupAlbumListModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private long id;			  		//相册id
	/**
	 * Has no setter logic or checks; any string, null included, is stored as given.
	 */
	private String uid;
	private long dateline; 	    		//提交时间
	private long count; 		  		//相册资源个数
	private String name;   				//相册名称
	private String description;			//相册描述
	private int fieldId;  	      		//相册封面资源ID
	private long rId;                   //相册封面ID
	private long size;					//相册大小
	private int ismanager;				//相册系统标识
	private long resourceModuleId;		//相册来源模块id
	/**
	 * Only a selection state, kept apart from the album data; equals and hashCode ignore it.
	 */
	private boolean isSelected;		//相册是否被选中
	public int getIsmanager() {
		return ismanager;
	}
	public void setIsmanager(int ismanager) {
		this.ismanager = ismanager;
	}
	public int getFieldId() {
		return fieldId;
	}
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public long getCount() {
		return count;
	}
	public void setCount(long count) {
		this.count = count;
	}

	public long getDateline() {
		return dateline;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public long getrId() {
		return rId;
	}
	public void setrId(long rId) {
		this.rId = rId;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getResourceModuleId() {
		return resourceModuleId;
	}
	public void setResourceModuleId(long resourceModuleId) {
		this.resourceModuleId = resourceModuleId;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match is required, so an instance of a subclass is never equal to an
		// instance of this class, even with the same id.
		if (getClass() != obj.getClass())
			return false;
		GroupAlbumListModel other = (GroupAlbumListModel) obj;
		if (this.getId() != other.getId())
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		// The id is added to 31 and truncated to int, e.g. id 5 gives 36; ids that differ only
		// above the low 32 bits give the same hash but stay unequal.
		long result = prime + getId();
		return (int) result;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isSelected(){
		return isSelected;
	}
	
	
	
}
