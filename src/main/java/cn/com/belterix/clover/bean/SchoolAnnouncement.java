/*
 * Serializable data holder for a school announcement, with every field kept as a String behind
 * plain getters and setters. The fixed serialVersionUID keeps serialized instances readable as
 * long as the fields stay compatible.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;

public class SchoolAnnouncement implements Serializable {

	private static final long serialVersionUID = -7373271374740062284L;
	private String id;
	private String info;
	private String ydbj;
	private String columnName;
	private String xxbt;
	private String fbsj;
	private String scrq;
	/**
	 * Kept as text, so callers must parse it before comparing or adding.
	 */
	private String readCount;
	private String columnId;
	private String fjrsf;
	public String getScrq() {
		return scrq;
	}
	public void setScrq(String scrq) {
		this.scrq = scrq;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getYdbj() {
		return ydbj;
	}
	public void setYdbj(String ydbj) {
		this.ydbj = ydbj;
	}
	public String getXxbt() {
		return xxbt;
	}
	public void setXxbt(String xxbt) {
		this.xxbt = xxbt;
	}
	public String getFbsj() {
		return fbsj;
	}
	public void setFbsj(String fbsj) {
		this.fbsj = fbsj;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public String getFjrsf() {
		return fjrsf;
	}
	public void setFjrsf(String fjrsf) {
		this.fjrsf = fjrsf;
	}
	public String getReadCount() {
		return readCount;
	}
	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}
}
