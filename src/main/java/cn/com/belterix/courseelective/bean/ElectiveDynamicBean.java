/*
 * Describes one elective round: its id and name, start and end times as raw strings, the round
 * type, a string status and the selection requirements. The times are not parsed here;
 * CourseElectiveHelper.isOverTime is what turns strings in yyyy-MM-dd HH:mm:ss form into
 * timestamps.
 */
package cn.com.belterix.courseelective.bean;

import java.io.Serializable;

public class ElectiveDynamicBean implements Serializable {

	private String electiveId;
	private String electiveName;
	private String startelectiveTime;
	private String endelectiveTime;
	/**
	 * The expected values match ELECTIVE_TYPE_XDXD_JIECI, ELECTIVE_TYPE_XDXD_MENSHU and
	 * ELECTIVE_TYPE_YXJ; an unset field reads 0, the first of these.
	 */
	private int electiveType;//0：限定选修学生按届次选课； 1：限定选修学生按门数选课 ；2：意向选课
	private String status;
	private RequireBean require;



	public String getElectiveId() {
		return electiveId;
	}

	public void setElectiveId(String electiveId) {
		this.electiveId = electiveId;
	}

	public String getElectiveName() {
		return electiveName;
	}

	public void setElectiveName(String electiveName) {
		this.electiveName = electiveName;
	}



	
	
	public String getStartelectiveTime() {
		return startelectiveTime;
	}

	public void setStartelectiveTime(String startelectiveTime) {
		this.startelectiveTime = startelectiveTime;
	}

	
	
	public String getEndelectiveTime() {
		return endelectiveTime;
	}

	public void setEndelectiveTime(String endelectiveTime) {
		this.endelectiveTime = endelectiveTime;
	}

	public int getElectiveType() {
		return electiveType;
	}

	public void setElectiveType(int electiveType) {
		this.electiveType = electiveType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public RequireBean getRequire() {
		return require;
	}

	public void setRequire(RequireBean require) {
		this.require = require;
	}



	
}
