/*
 * One group in a course list: the courses of one class-time slot described by kontInfo, with a
 * count. totalNum is set on its own and is not computed from courseInfo, so the two can differ.
 */
package cn.com.belterix.courseelective.bean;

import java.io.Serializable;
import java.util.List;

public class CourseListBean implements Serializable {

	private List<CourseBean> courseInfo; //课程信息
	private int totalNum;
	private KontInfoBean kontInfo;//时间属性信息
	
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public List<CourseBean> getCourseInfo() {
		return courseInfo;
	}
	public void setCourseInfo(List<CourseBean> courseInfo) {
		this.courseInfo = courseInfo;
	}
	public KontInfoBean getKontInfo() {
		return kontInfo;
	}
	public void setKontInfo(KontInfoBean kontInfo) {
		this.kontInfo = kontInfo;
	}
}
