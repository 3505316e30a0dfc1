/*
 * Groups a circle's members by role, with separate lists for admins, ordinary members, teachers,
 * parents and students, plus a single creator. It only stores what is set: every list is null
 * until its setter runs. Getters hand back the same list object, so a caller that adds to it
 * changes this DTO.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.contact.bean.ForumAdminDTO;
import cn.com.belterix.contact.bean.ForumCreaterDTO;
import cn.com.belterix.contact.bean.ForumOrdinaryDTO;
import cn.com.belterix.contact.bean.ForumParentDTO;
import cn.com.belterix.contact.bean.ForumStudentDTO;
import cn.com.belterix.contact.bean.ForumTeacherDTO;

import java.util.ArrayList;

/**
 * 圈子成员
 */
public class CategoryMembersDTO {
	private ArrayList<ForumAdminDTO> admin;
	private ArrayList<ForumOrdinaryDTO> ordinary;
	private ArrayList<ForumTeacherDTO> teacher;
	private ArrayList<ForumParentDTO> parent;
	private ArrayList<ForumStudentDTO> student;
	/**
	 * Unlike the role groups, the creator is a single object rather than a list.
	 */
	private ForumCreaterDTO creater;
	
	public ForumCreaterDTO getCreater() {
		return creater;
	}
	public void setCreater(ForumCreaterDTO creater) {
		this.creater = creater;
	}
	public ArrayList<ForumAdminDTO> getAdmin() {
		return admin;
	}
	public void setAdmin(ArrayList<ForumAdminDTO> admin) {
		this.admin = admin;
	}
	public ArrayList<ForumOrdinaryDTO> getOrdinary() {
		return ordinary;
	}
	public void setOrdinary(ArrayList<ForumOrdinaryDTO> ordinary) {
		this.ordinary = ordinary;
	}
	public ArrayList<ForumTeacherDTO> getTeacher() {
		return teacher;
	}
	public void setTeacher(ArrayList<ForumTeacherDTO> teacher) {
		this.teacher = teacher;
	}
	
	public ArrayList<ForumParentDTO> getParent() {
		return parent;
	}
	public void setParent(ArrayList<ForumParentDTO> parent) {
		this.parent = parent;
	}
	public ArrayList<ForumStudentDTO> getStudent() {
		return student;
	}
	public void setStudent(ArrayList<ForumStudentDTO> student) {
		this.student = student;
	}
	
	
	
	
}
