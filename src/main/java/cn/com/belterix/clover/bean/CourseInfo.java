/*
 * Message result carrying four long values named micro, homework, resource and exam, each with a
 * plain getter and setter and 0 until set.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

public class CourseInfo extends MsgResult {

	private long micro;
	private long homework;
	private long resource;
	private long exam;
	
	public long getMicro() {
		return micro;
	}
	public void setMicro(long micro) {
		this.micro = micro;
	}
	public long getHomework() {
		return homework;
	}
	public void setHomework(long homework) {
		this.homework = homework;
	}
	public long getResource() {
		return resource;
	}
	public void setResource(long resource) {
		this.resource = resource;
	}
	public long getExam() {
		return exam;
	}
	public void setExam(long exam) {
		this.exam = exam;
	}
	
	
	
}
