/*
 * Holds one entry of a class-file list grouped by course: a flag read through isItem, the course
 * name and a ClassFileDTO; the flag's setter is named setIsItem.
 */
package cn.com.belterix.clover.manager.dto;

public class CategoryClassFileDTO {
	private boolean isItem;
	private String courseName;
	private ClassFileDTO classFileDTO;
	
	public boolean isItem() {
		return isItem;
	}
	public void setIsItem(boolean isItem) {
		this.isItem = isItem;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	
	public ClassFileDTO getClassFileDTO() {
		return classFileDTO;
	}
	public void setClassFileDTO(ClassFileDTO classFileDTO) {
		this.classFileDTO = classFileDTO;
	}
	
}
