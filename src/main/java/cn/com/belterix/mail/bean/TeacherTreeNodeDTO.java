/*
 * Node of a selection tree that can be serialized, where a node is either a user (type "0") or a
 * school (type "1") with child nodes. getChildCount() and forceRefreshCheckCount() walk the
 * subtree from this node to count distinct user ids, all or only checked ones. The running total
 * is kept in this node's own childCount or checkCount field while the walk runs. equals and
 * hashCode use only id, so nodes with the same id count as the same node in sets and maps.
 */
package cn.com.belterix.mail.bean;

import cn.com.belterix.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮件选择组织架构树DTO
 *
 */
public class TeacherTreeNodeDTO implements Serializable {
	
	/**
	 * 区域
	 */
	public static final String NODE_TYPE_SCHOOL = "1";
	
	/**
	 * 用户
	 */
	public static final String NODE_TYPE_USER   = "0";
	
	/**
	 * Fixed at 1, so serialized forms are treated as compatible whatever fields change.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sole identity of the node: equals, hashCode and the duplicate checks in both counting walks
	 * compare only this value, so it must be set before any of them run.
	 */
	private String id;
	/** 名称（学校名称、班级名称） */
	private String text;
	private String name;
	private String username;
	private String userSign;
	/** 类型：学校、班级 （0用户，1学校）*/
	private String type;
	private String userId;
	/** 显示排序 */
	private int orderNum = -1;
	/** 0：该节点不是子节点 1：该节点是子节点 */
	private boolean leaf = false;
	/**
	 * Read by getCheckCount on user children; only a checked node of type "0" adds to checkCount.
	 */
	private boolean checked = false;
	private int checkNum = 0;
	private int totalsize = 0;
	/** 该节点下的用户数 */
	private int childCount;
	/** 该节点选中的用户数 */
	private int checkCount;
	
		/**
		 * 当是搜索出来的结果是是没有Children的 但是我如果需要在结果的基础上舔加一点数据上est
		 * searchAddFlag:确定添加在 结果的什么位置 
		 * 大于-1：表示添加在Children的位置 如果等于children的数量表示添加在最后，0,表示添加在最前
		 */
		private int searchAddFlag = -1;
		
		public int getSearchAddFlag() {
			return searchAddFlag;
		}

		public void setSearchAddFlag(int searchAddFlag) {
			this.searchAddFlag = searchAddFlag;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	
		private String fatherId;
		
		/**
		 * Starts as an empty list so the counting walks can iterate a new node's children right
		 * away.
		 */
		private List<TeacherTreeNodeDTO> children = new ArrayList<>();
		public TeacherTreeNodeDTO() {
		}
		/**
		 * Shows only id, text, username and userId; type, children and the flags are left out.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("TeacherTreeNodeDTO [id=");
			builder.append(id);
			builder.append(", text=");
			builder.append(text);
			builder.append(", username=");
			builder.append(username);
			builder.append(", userId=");
			builder.append(userId);
			builder.append("]");
			return builder.toString();
		}
		public int getCheckNum() {
			return checkNum;
		}
		public void setCheckNum(int checkNum) {
			this.checkNum = checkNum;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getId() {
			return id;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getFatherId() {
			return fatherId;
		}
		public void setFatherId(String fatherId) {
			this.fatherId = fatherId;
		}
		public List<TeacherTreeNodeDTO> getChildren() {
			return children;
		}
		public void setChildren(List<TeacherTreeNodeDTO> children) {
			this.children = children;
		}
		
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public int getOrderNum() {
			return orderNum;
		}
		public void setOrderNum(int orderNum) {
			this.orderNum = orderNum;
		}
		
		public boolean isLeaf() {
			return leaf;
		}
		public void setLeaf(boolean leaf) {
			this.leaf = leaf;
		}
		
		/**
		 * 统计该节点下（含子节点）所有的用户数
		 * 用一个list<String>来记录已经统计了的人，避免重复计数
		 */
		
		public int getChildCount(){
			// Resets the field first because the private overload adds to it instead of returning
			// a fresh sum, so calling this twice gives the same count.
			childCount = 0;
			List<String> uids = new ArrayList<String>();
			childCount = getChildCount(uids,this);
			return childCount;
		}
		
		/**
		 * Always called on the root, so childCount here is the root's field even while node is a
		 * descendant. Example: the root is not a leaf and holds user A and school S, and S holds A
		 * and B. A gives 1, then the walk goes into S, skips A as a repeat and counts B, which
		 * gives 2.
		 */
		private int getChildCount(List<String> uids, TeacherTreeNodeDTO node) {
			if (!CollectionUtils.isEmpty(node.getChildren())) {
				for (TeacherTreeNodeDTO item : node.getChildren()) {
					// Only direct children of type "0" are counted, so the node a call starts from
					// is never counted itself. The linear uids.contains check stops a user reached
					// through two branches from being counted twice.
					if (NODE_TYPE_USER.equals(item.getType()) && !uids.contains(item.getId())) {
						childCount++;
						uids.add(item.getId());
					}
				}
			}
			// A leaf counts its direct children but stops there; its grandchildren are never
			// visited.
			if(node.isLeaf()){
				return childCount;
			}
			// Goes into every child whatever its type. User children usually have empty lists, so
			// those calls add nothing.
			for (TeacherTreeNodeDTO item : node.getChildren()) {
				getChildCount(uids,item);
			}
			return childCount;
		}
		
		public int forceRefreshCheckCount(){
			checkCount = 0;
			List<String> uids = new ArrayList<String>();
			// Same walk as getChildCount, but only checked user nodes add to the total, held in
			// checkCount.
			checkCount = getCheckCount(uids,this);
			return checkCount;
		}
		private int getCheckCount(List<String> uids, TeacherTreeNodeDTO node) {
			if (!CollectionUtils.isEmpty(node.getChildren())) {
				for (TeacherTreeNodeDTO item : node.getChildren()) {
					if (item.isChecked()&&NODE_TYPE_USER.equals(item.getType()) && !uids.contains(item.getId())) {
						checkCount++;
						uids.add(item.getId());
					}
				}
			}
			if(node.isLeaf()){
				return checkCount;
			}
			for (TeacherTreeNodeDTO item : node.getChildren()) {
				getCheckCount(uids,item);
			}
			return checkCount;
		}
		/**
		 * 根据节点ID判断相等
		 */
		@Override
		public boolean equals(Object o) {
			// Returns true for the same reference. Otherwise it is true only when o is a
			// TeacherTreeNodeDTO with an equal id; this.id must not be null.
			boolean ret = true;
			
			if (this != o) {
				if (o instanceof TeacherTreeNodeDTO) {
					TeacherTreeNodeDTO user = (TeacherTreeNodeDTO)o;
					if (!this.id.equals(user.id)) {
						ret = false;
					}
				} else {
					ret = false;
				}
			}
			
			return ret;
		}

		@Override
		public int hashCode() {
			// Hashes only id, which matches equals; a node with a null id cannot be hashed.
			return this.id.hashCode();
		}

		public String getUserSign() {
			return userSign;
		}
		public void setUserSign(String userSign) {
			this.userSign = userSign;
		}
}
