/*
 * Bundles the option lists used for filtering, namely schools, grade levels, grades, subjects,
 * levels and versions, together with a success flag.
 */
package cn.com.belterix.clover.manager.dto;

import java.util.ArrayList;

public class NewSiftDTO {
	private ArrayList<SiftDTO> schoolList;
	/**
	 * The only list typed LevelSiftDTO rather than SiftDTO; each element's toTrans gives its
	 * SiftDTO form.
	 */
	private ArrayList<LevelSiftDTO> gradLevelList;
	private ArrayList<SiftDTO> gradeList;
	private ArrayList<SiftDTO> subjectList;
	private ArrayList<SiftDTO> levelList;
	private ArrayList<SiftDTO> versionList;
	/**
	 * Defaults to false until setSuccess is called, just as each list stays null until set.
	 */
	private boolean success;

	public ArrayList<LevelSiftDTO> getGradLevelList() {
		return gradLevelList;
	}

	public void setGradLevelList(ArrayList<LevelSiftDTO> gradLevelList) {
		this.gradLevelList = gradLevelList;
	}

	public ArrayList<SiftDTO> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(ArrayList<SiftDTO> schoolList) {
		this.schoolList = schoolList;
	}

	public ArrayList<SiftDTO> getGradeList() {
		return gradeList;
	}

	public void setGradeList(ArrayList<SiftDTO> gradeList) {
		this.gradeList = gradeList;
	}

	public ArrayList<SiftDTO> getLevelList() {
		return levelList;
	}

	public void setLevelList(ArrayList<SiftDTO> levelList) {
		this.levelList = levelList;
	}

	public ArrayList<SiftDTO> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(ArrayList<SiftDTO> subjectList) {
		this.subjectList = subjectList;
	}

	public ArrayList<SiftDTO> getVersionList() {
		return versionList;
	}

	public void setVersionList(ArrayList<SiftDTO> versionList) {
		this.versionList = versionList;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
