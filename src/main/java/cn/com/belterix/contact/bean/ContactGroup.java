/*
 * Tree node for a contact picker. Each group holds users directly in list and may hold child
 * groups, and it tracks how many of its users are checked. getCount lazily collects the distinct
 * user ids of the whole subtree into uids and caches them until resetCount clears the cache, while
 * refreshCount edits that cache one id at a time. addChild links parent and child both ways, which
 * the upward walks through getParent rely on. Equality and hashing use only the name.
 */
package cn.com.belterix.contact.bean;

import cn.com.belterix.clover.R;
import cn.com.belterix.commonlibrary.treeview.LayoutItemType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组 --- 组下面有叶子结点 -- 人
 */
public class ContactGroup implements Serializable, LayoutItemType{
	
	private String platuserid;
	private String name; //节点名称
	/**
	 * Stored as an int; isUser reports true only for the value 1.
	 */
	private int isUser;
	private boolean isLoaded;
	/**
	 * Starts empty rather than null, so loops over the list run without a null check unless
	 * setList or a constructor passes null.
	 */
	private List<User> list = new ArrayList<User>(0);
	private ContactGroup mParent;
	private List<ContactGroup> childs;
	private long parentId;
	private long id;
	private boolean isChecked;
	private int checkedCount;
	/**
	 * Cache of the distinct user ids under this node; null means it has not been computed yet.
	 */
	private List<Long> uids;

	public String getPlatuserid() {
		return platuserid;
	}

	public void setPlatuserid(String platuserid) {
		this.platuserid = platuserid;
	}

	public boolean isUser(){
		return isUser == 1;
	}
	
	public void setUser(int isUser){
		this.isUser = isUser;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	
	/**
	 * Example: users 1 and 2 here and a child holding users 2 and 3 give 3, because initCount
	 * skips ids it already has.
	 */
	public int getCount() {
		if(uids!=null){
			return uids.size();
		}else {
			this.uids = new ArrayList<Long>();
			initCount(this);
			return uids.size();
		}
	}
	
	/**
	 * Drops the cache so that a later getCount rebuilds it from the current tree.
	 */
	public void resetCount(){
		if(uids!=null){
			uids.clear();
			uids = null;
		}
	}
	
	/**
	 * When a cache exists, the id is added or removed directly, and add appends even if the id is
	 * already there. When there is no cache, the ids are rebuilt from the tree and the given id is
	 * not applied separately.
	 */
	public void refreshCount(long uid,boolean isAdd) {
		if(uids!=null){
			if(isAdd){
				uids.add(uid);
			}else {
				uids.remove(uid);
			}
		}else {
			this.uids = new ArrayList<Long>();
			initCount(this);
		}
	}
	
	/**
	 * Walks the node and its descendants depth first, adding each user id to uids only once.
	 */
	private void initCount(ContactGroup node){
		if(node.getList()!=null){
			for(User u : node.getList()){
				if(!uids.contains(u.getUserId())){
					uids.add(u.getUserId());
				}
			}
		}
		if (!node.isLeaf()) {
			for (ContactGroup n : node.getChilds()) {
				initCount(n);
			}
		}
	}

	public ContactGroup() {
	}

	public ContactGroup(String n) {
		this.name = n;
	}
	
	public ContactGroup(String n,long id) {
		this.name = n;
		this.id = id;
	}
	
	public ContactGroup(String name,List<User> list){
		this.name = name;
		this.list = list;
	}
	
	public ContactGroup(String name,List<User> list,long id){
		this.name = name;
		this.list = list;
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setChilds(List<ContactGroup> childs) {
		this.childs = childs;
	}

	public List<ContactGroup> getChilds() {
		return childs;
	}

	/**
	 * A node is a leaf only while childs is null; an empty childs list still counts as a non-leaf.
	 */
	public boolean isLeaf() {
		return childs == null;
	}

	public ContactGroup getParent() {
		return mParent;
	}

	public void setParent(ContactGroup parent) {
		this.mParent = parent;
	}

	/**
	 * Creates the child list on first use and sets the child's parent link and parentId from this
	 * node's current id, so the id must be set before children are added.
	 */
	public void addChild(ContactGroup child) {
		if (childs == null){
			childs = new ArrayList<ContactGroup>();
		}
		child.setParent(this);
		child.setParentId(id);
		childs.add(child);
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public int getCheckedCount() {
		return checkedCount;
	}

	public void setCheckedCount(int checkedCount) {
		this.checkedCount = checkedCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<User> getList() {
		return list;
	}

	public void setList(List<User> list) {
		this.list = list;
	}

	/**
	 * Uses only name, matching equals, so two groups with the same name but different ids or
	 * members are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (name == null ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactGroup other = (ContactGroup) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	/**
	 * Layout the tree view uses for group rows.
	 */
	@Override
	public int getLayoutId() {
		return R.layout.item_conversation_contact_group;
	}
	
	/**
	 * Returns the same value as getCheckedCount; ContactGroupModel reads both.
	 */
	public int getCheckCount() {
		return checkedCount;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	
}
