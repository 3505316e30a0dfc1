/*
 * Holds the column tree response: a list of AnnouncementClassify nodes and a string-to-string
 * not-read map, both filled by Gson by field name and null when absent from the JSON.
 */
package cn.com.belterix.announ.bean;

import java.util.List;
import java.util.Map;

public class ClassifyWithNoread {

	private List<AnnouncementClassify> treeNode;
	private Map<String, String> notReadMap;
	
	public List<AnnouncementClassify> getTreeNode() {
		return treeNode;
	}
	public void setTreeNode(List<AnnouncementClassify> treeNode) {
		this.treeNode = treeNode;
	}
	public Map<String, String> getNotReadMap() {
		return notReadMap;
	}
	public void setNotReadMap(Map<String, String> notReadMap) {
		this.notReadMap = notReadMap;
	}
}
