/*
 * Carries a token, two host strings and a list of ClassApp entries as plain properties. The list
 * is returned and stored as the same reference, so changes made through getList show up in this
 * object.
 */
package cn.com.belterix.clover.entity;

import cn.com.belterix.appstore.bean.ClassApp;

import java.util.ArrayList;

public class H5AppResult {
	private String token;
	private String schoolhost;
	private String districthost;
	/**
	 * Null until setList is called.
	 */
	private ArrayList<ClassApp> list;
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getSchoolhost() {
		return schoolhost;
	}
	public void setSchoolhost(String schoolhost) {
		this.schoolhost = schoolhost;
	}
	public String getDistricthost() {
		return districthost;
	}
	public void setDistricthost(String districthost) {
		this.districthost = districthost;
	}
	public ArrayList<ClassApp> getList() {
		return list;
	}
	public void setList(ArrayList<ClassApp> list) {
		this.list = list;
	}
	
	

}
