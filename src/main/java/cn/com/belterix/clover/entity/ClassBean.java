package cn.com.belterix.clover.entity;

import cn.com.belterix.util.StringUtils;

public class ClassBean {

	public String getClassId() {
		// Strips everything from the first dot onward and stores the result. For example "1024.0"
		// becomes "1024".
		if(!StringUtils.isEmpty(this.classId)){
			if(this.classId.contains(".")){
				this.classId = this.classId.substring(0,this.classId.indexOf("."));
			}
		}
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}
	public ClassBean(){}
	
	private String classId;
	
}
