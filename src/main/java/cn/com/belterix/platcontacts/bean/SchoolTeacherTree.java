/*
 * Serializable holder for three lists: tree nodes, teacher entries and a second tree-node list
 * named friend. Each setter stores the given list reference as is, and each getter returns that
 * same reference.
 */
package cn.com.belterix.platcontacts.bean;

import java.io.Serializable;
import java.util.List;

public class SchoolTeacherTree implements Serializable{

	private List<TreeNodeDTO> treeList;
	private List<TeacherListDTO> teacherList;
	private List<TreeNodeDTO> friend;

	public List<TreeNodeDTO> getTreeList() {
		return treeList;
	}

	public void setTreeList(List<TreeNodeDTO> treeList) {
		this.treeList = treeList;
	}

	public List<TeacherListDTO> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<TeacherListDTO> teacherList) {
		this.teacherList = teacherList;
	}

	public List<TreeNodeDTO> getFriend() {
		return friend;
	}

	public void setFriend(List<TreeNodeDTO> friend) {
		this.friend = friend;
	}
}
