/*
 * Holds a class id whose getter cuts it at the first dot, so "1024.0" becomes "1024".
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.util.StringUtils;

public class ClassBean{
	
	private String classId;

	public String getClassId() {
		// Null or empty ids come back unchanged, and the cut value is written back to the field.
		if(!StringUtils.isEmpty(classId) && classId.contains(".")){
			classId = classId.substring(0, classId.indexOf("."));
		}
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	
	
}
