/*
 * Groups three filter option lists into one object: grade levels, subjects and tags. Each setter
 * stores the list it is given and each getter hands back that same list reference, which is null
 * until set. Nothing here copies, checks or combines the lists.
 */
package cn.com.belterix.clover.manager.dto;

import java.util.ArrayList;

public class PubWeiKeSiftDTO {
	private ArrayList<PubWeiKeGradDTO> gradLevelList;
	private ArrayList<PubWeiKeSubjectDTO> subjectList;
	private ArrayList<PubWeiKeActionDTO> tagList;
	
	
	public ArrayList<PubWeiKeGradDTO> getGradLevelList() {
		return gradLevelList;
	}
	public void setGradLevelList(ArrayList<PubWeiKeGradDTO> gradLevelList) {
		this.gradLevelList = gradLevelList;
	}
	public ArrayList<PubWeiKeSubjectDTO> getSubjectList() {
		return subjectList;
	}
	public void setSubjectList(ArrayList<PubWeiKeSubjectDTO> subjectList) {
		this.subjectList = subjectList;
	}
	public ArrayList<PubWeiKeActionDTO> getTagList() {
		return tagList;
	}
	public void setTagList(ArrayList<PubWeiKeActionDTO> tagList) {
		this.tagList = tagList;
	}
	
	
}
