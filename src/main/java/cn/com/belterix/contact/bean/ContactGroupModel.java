/*
 * Tracks which users are checked across the group trees returned by AppContext, as one shared
 * singleton. array caches the checked users keyed by user id. It is built lazily from the trees'
 * checked flags and then kept in step by getCheckedCount calls, until resetAllStatus clears every
 * flag and drops it. doCheckByUserId changes flags in the trees and keeps each group's checked
 * count and checked state consistent; the cache is updated separately, through getCheckedCount.
 */
package cn.com.belterix.contact.bean;

import android.support.v4.util.LongSparseArray;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.util.CollectionUtils;

import java.util.Iterator;
import java.util.List;

public class ContactGroupModel {
	
	/**
	 * A leaf with more users than this takes the bulk path in doCheckByUserId instead of checking
	 * its users one by one.
	 */
	private static final int MAX = 300;
	
	private ContactGroupModel() {
	}
	
	public static ContactGroupModel INSTANCE = new ContactGroupModel();
	private int index;
	
	private LongSparseArray<User> array;

	/**
	 * Does nothing while the cache is unbuilt. Otherwise it clears the checked state in every tree
	 * and discards the cache, so the next query rebuilds it.
	 */
	public void resetAllStatus() {
		if (array != null) {
			List<ContactGroup> listGroup = AppContext.getInstance().getGroupList();
			for (ContactGroup g : listGroup) {
				resetGroupStatus(g);
			}
			array.clear();
			array = null;
			
		}
	}
	
	private void resetGroupStatus(ContactGroup g){
		g.setCheckedCount(0);
		g.setChecked(false);
		if(!CollectionUtils.isEmpty(g.getList())){
			g.setCheckedCount(0);
			for(User m : g.getList()){
				resetUserStatus(m);
			}
		}
		if(!g.isLeaf()){
			for (ContactGroup n :g.getChilds()) {
				resetGroupStatus(n);
			}
		}
	}
	
	/**
	 * Also clears the has flag, so users it kept out of the cache are counted again on the next
	 * rebuild.
	 */
	private void resetUserStatus(User u){
		u.setChecked(false);
		u.setHas(false);
	}
	
	/**
	 * Collects every user that is checked and not marked has, across all root groups; a user who
	 * appears in several groups is stored once.
	 */
	private void initArray(){
		List<ContactGroup> listGroup = AppContext.getInstance().getGroupList();
		this.array = new LongSparseArray<User>();
		for (ContactGroup g : listGroup) {
			getCheckedArray(g, this.array);
		}
	}
	
	
	/**
	 * Returns two comma-joined strings, ids and names in the same order, which is ascending user
	 * id because LongSparseArray keeps its keys sorted. Example: user 7 "A" and user 3 "B" give
	 * {"3,7", "B,A"}. With nothing checked, both strings are empty.
	 */
	public String[] getSelectedUidsAndNames(){
		if (array == null) {
			initArray();
		}
		String [] result = null;
		if(array!=null){
			StringBuilder uid = new StringBuilder();
			StringBuilder name = new StringBuilder();
			boolean isFirst = true;
			for(int i = 0; i < array.size(); i++){
					User user =array.valueAt(i);
					if(isFirst){
						isFirst = false;
					}else{
						uid.append(",");
						name.append(",");
					}
					uid.append(user.getUserId());
					name.append(user.getName());
			}
			result = new String[]{uid.toString(),name.toString()};
		}
		return  result;
	}
	
	/**
	 * When the cache exists, this applies this one user's current checked flag to it. When it does
	 * not, it builds the cache from the trees, which already hold the flag. Either way the result
	 * is the number of distinct checked users.
	 */
	public int getCheckedCount(User node) {
		if (array != null) {
			if (node.isChecked()) {
				array.append(node.getUserId(), node);
			} else {
				array.remove(node.getUserId());
			}
		} else {
			initArray();
		}
		return array.size();
	}

	/**
	 * Adds or removes every user under the group according to the group's own checked flag.
	 */
	public int getCheckedCount(ContactGroup node) {
		if (array != null) {
			addOrRemove(node, array, node.isChecked());
		} else {
			initArray();
		}
		return array.size();
	}
	
	public LongSparseArray<User>  getCheckedArray(){
		if (array == null) {
			initArray();
		}
		return array;
	}

	private void getCheckedArray(ContactGroup root, LongSparseArray<User>  array) {
		if(!CollectionUtils.isEmpty(root.getList())){
			List<User> list = root.getList();
			for(User member : list){
				if(member.isChecked() && !member.isHas()){
					if(array.indexOfKey(member.getUserId()) < 0){
						array.append(member.getUserId(), member);
					}
				}
			}
		}
		if (!root.isLeaf()) {
			for (ContactGroup n : root.getChilds()) {
				getCheckedArray(n,array);
			}
		}
	}
	
	/**
	 * Adding skips users marked has and ids already present; removing takes out every user under
	 * the node, whatever their has flag.
	 */
	private void addOrRemove(ContactGroup root, LongSparseArray<User>  array, boolean isAdd) {
		if(!CollectionUtils.isEmpty(root.getList())){
			List<User> list = root.getList();
			for(User member : list){
				if(isAdd){
					if(!member.isHas()){
						if (array.indexOfKey(member.getUserId()) < 0) {
							array.append(member.getUserId(), member);
						}
					}
				}else {
					array.remove(member.getUserId());
				}
			}
		}
		if (!root.isLeaf()) {
			for (ContactGroup n : root.getChilds()) {
				addOrRemove(n,array, isAdd);
			}
		}
	}
	
	/**
	 * Returns false only for the bulk path, which handles a large leaf and already moves every
	 * ancestor's checked count. The caller then only updates the parent's checked flag. For every
	 * other node it returns true.
	 */
	public boolean doCheckByUserId(ContactGroup node, boolean ischeck) {
		boolean hasChild = false;
		index = 0;
		// 叶子结点
		if(node.isLeaf() && (node.getList()!=null && node.getList().size() > MAX)){
			for (User member : node.getList()) {
				member.setChecked(ischeck);
			}
			if(ischeck){
				node.setCheckedCount(node.getCount());
			}else {
				node.setCheckedCount(0);
			}
			node.setChecked(ischeck);
			index++;
			if(index == 1){  //此结点为第一次被选中的树结点
				// Each ancestor's checked count moves by this leaf's full distinct count, up for a
				// check and down for an uncheck.
				if(ischeck){
					ContactGroup tempGroup = node.getParent();
					while(tempGroup != null){
						tempGroup.setCheckedCount(tempGroup.getCheckCount()+node.getCount());
						tempGroup = tempGroup.getParent();
					}
				}else {
					ContactGroup tempGroup = node.getParent();
					while(tempGroup != null){
						tempGroup.setCheckedCount(tempGroup.getCheckCount()-node.getCount());
						tempGroup = tempGroup.getParent();
					}
				}
			}
		}else {
		    
			if (!CollectionUtils.isEmpty(node.getList())) {
				for (User member : node.getList()) {
					// Only users whose flag differs are toggled, so repeated calls do not count a
					// user twice. Each toggle goes through the by-id search, so every group
					// holding that user is updated.
					if(member.isChecked() != ischeck){
						doCheckByUserId(member.getUserId(), ischeck);
					}
				}
			}
			if (!node.isLeaf()) {
				for (ContactGroup n : node.getChilds()) {
					// After a bulk child, this node's checked flag is recomputed from its counts,
					// since the bulk path moved the counts but not the ancestors' flags.
					if (!doCheckByUserId(n,ischeck)) {
						if(node.getCheckCount() == node.getCount()){
							node.setChecked(true);
						}else {
							node.setChecked(false);
						}
					}
				}
			}
			
			hasChild = true;
		}
		return hasChild;
	}
	
	/**
	 * Searches every root tree, so a user listed in several groups changes in all of them.
	 */
	public void doCheckByUserId(long userId, boolean ischeck) {
		List<ContactGroup> list = AppContext.getInstance().getGroupList();
		for (ContactGroup group : list) {
			doCheckByUserId(group, userId, ischeck);
		}
	}

	private boolean doCheckByUserId(ContactGroup node, long userId,boolean ischeck) {
		boolean isTrue = false;
		if (!CollectionUtils.isEmpty(node.getList())) {
			for (User member : node.getList()) {
				// Only the first matching entry in a node's own list is changed, and users marked
				// has are left as they are.
				if (member.getUserId() == userId&&!member.isHas()) {
					member.setChecked(ischeck);
					isTrue = true;
					break;
				}
			}
		}
		if (!node.isLeaf()) {
			for (ContactGroup n : node.getChilds()) {
				if (doCheckByUserId(n, userId, ischeck)) {
					isTrue = true;
				}
			}
		}
		
		// A node counts the change once, even if the user occurs in several of its children, which
		// matches getCount's distinct ids. Example: a group of 3 with 2 checked moves to 3 of 3
		// and is marked checked.
		if (isTrue) {
			node.setCheckedCount(node.getCheckedCount()+(ischeck?1:-1));
			if (node.getCount()==node.getCheckCount()) {
				node.setChecked(true);
			}else{
				node.setChecked(false);
			}
		}
		return isTrue;
	}

}
