/*
 * Extends MsgResult with a single HWStudentWorksDTO, held in homeworkLogMap, next to whatever
 * MsgResult carries.
 */
package cn.com.belterix.homework.bean;

import cn.com.belterix.clover.entity.MsgResult;

public class HomeWorkUncorrectResult extends MsgResult{

	private HWStudentWorksDTO homeworkLogMap;

	public HWStudentWorksDTO getHomeworkLogMap() {
		return homeworkLogMap;
	}

	public void setHomeworkLogMap(HWStudentWorksDTO homeworkLogMap) {
		this.homeworkLogMap = homeworkLogMap;
	}
}
