/*
 * Serializable holder that pairs two lists of TeacherTreeNodeDTO nodes, one kept under treeList
 * and one under friend, read and written through plain accessors that neither copy nor null-check
 * them.
 */
package cn.com.belterix.mail.bean;

import java.io.Serializable;
import java.util.List;

public class GroupAndTeacherTree implements Serializable{
	
	private List<TeacherTreeNodeDTO> treeList;
	private List<TeacherTreeNodeDTO> friend;
	
	public List<TeacherTreeNodeDTO> getTreeList() {
		return treeList;
	}
	public void setTreeList(List<TeacherTreeNodeDTO> treeList) {
		this.treeList = treeList;
	}
	public List<TeacherTreeNodeDTO> getFriend() {
		return friend;
	}
	public void setFriend(List<TeacherTreeNodeDTO> friend) {
		this.friend = friend;
	}
	
	
}
