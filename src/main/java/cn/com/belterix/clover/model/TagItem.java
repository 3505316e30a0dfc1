/*
 * Models a node in a selectable tag tree for a tree-view list. Each node extends Tag with a parent
 * link, a lazily created child list, selection and enabled flags, and optional grade name, class
 * receivers and a free payload. The constructors copy id and title from a Tag or a class bean, or
 * they generate a UUID id. Equality and hashing use the id alone, so a lookup in a collection
 * matches on id.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.classcenter.bean.ClassList;
import cn.com.belterix.clover.R;
import cn.com.belterix.commonlibrary.treeview.LayoutItemType;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TagItem extends Tag implements LayoutItemType {

	private static final long serialVersionUID = 1L;

	/**
	 * Null for a root node; addChild fills it in so that a child can walk back up the tree.
	 */
	private TagItem parent;

	/**
	 * Null until the first addChild or a setChildren call, so callers must check for null before
	 * iterating.
	 */
	private List<TagItem> children;
	
	private boolean isSelected;
	
	/**
	 * Defaults to true, so an item can be chosen unless something disables it.
	 */
	private boolean enabled = true;

	private String gradeName;
	private List<ClassNoticeReceiver> clazzs;

	/**
	 * Payload set only by the (title, obj) constructor and left untouched by every other member.
	 */
	public Object obj;
	public TagItem() {
	}

	public TagItem(Tag tag) {
		this.setId(tag.getId());
		this.setTitle(tag.getTitle());
		this.setSelected(false);
	}

	/**
	 * Maps the class id to the id, the class name to the title and the class code to the level;
	 * the selection flag keeps its default of false.
	 */
	public TagItem(ClassList.ClassBean bean){
		this.setId(bean.getClassId());
		this.setTitle(bean.getClassName());
		this.setLevel(bean.getClassCode());
	}

	public TagItem(Tag tag, boolean isSelected) {
		this.setId(tag.getId());
		this.setTitle(tag.getTitle());
		this.setSelected(isSelected);
		this.setNum(tag.getNum());
	}

	/**
	 * The id is a fresh UUID, so two items with the same title are still unequal.
	 */
	public TagItem(String title) {
		this.setId(StringUtils.getUUID());
		this.setTitle(title);
		this.setSelected(false);
	}

	public TagItem(String title, Object obj) {
		this.setId(StringUtils.getUUID());
		this.setTitle(title);
		this.setSelected(false);
		this.obj = obj;
	}
	
	/**
	 * usersName fills both the title and the name.
	 */
	public TagItem(String usersId, String usersName) {
		this.setId(usersId);
		this.setTitle(usersName);
		this.setName(usersName);
		this.setSelected(false);
	}
	

	public TagItem getParent() {
		return parent;
	}

	public void setParent(TagItem parent) {
		this.parent = parent;
	}

	public List<TagItem> getChildren() {
		return children;
	}

	public void setChildren(List<TagItem> children) {
		this.children = children;
	}

	/**
	 * The list is created on first use, and the child's parent is set before it is added; adding
	 * the same child twice puts it in the list twice.
	 */
	public void addChild(TagItem tagItem) {
		if (children == null) {
			children = new ArrayList<TagItem>();
		}
		tagItem.setParent(this);
		children.add(tagItem);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        // Comparing exact classes means that an instance of a subclass never equals a plain
        // TagItem.
        if (obj != null && getClass() == obj.getClass()) {
        	
        	TagItem tagItem = (TagItem) obj;
        	
        	// This item's id must be non-null here, because equals is called on it.
        	return this.getId().equals(tagItem.getId()); 
            
        }
        return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes only the id, which matches equals; a null id hashes to 31.
		return 31 + (getId() == null ? 0 : getId().hashCode());
	}



	public List<ClassNoticeReceiver> getClazzs() {
		return clazzs;
	}

	public void setClazzs(List<ClassNoticeReceiver> clazzs) {
		this.clazzs = clazzs;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}


	@Override
	public int getLayoutId() {
		return R.layout.item_conversation_contact_group;
	}
}
