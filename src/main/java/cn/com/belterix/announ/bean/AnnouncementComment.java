/*
 * Holds a parsed comments response: a count string in the field lenght and two lists of
 * AnnouncementCommentMessage named parent and all. Gson fills these fields by name, so renaming a
 * field stops it from being filled.
 */
package cn.com.belterix.announ.bean;

import java.util.List;

public class AnnouncementComment {

	private String lenght;
	private List<AnnouncementCommentMessage> parent;
	private List<AnnouncementCommentMessage> all;
	public String getLenght() {
		return lenght;
	}
	public void setLenght(String lenght) {
		this.lenght = lenght;
	}
	public List<AnnouncementCommentMessage> getParent() {
		return parent;
	}
	public void setParent(List<AnnouncementCommentMessage> parent) {
		this.parent = parent;
	}
	public List<AnnouncementCommentMessage> getAll() {
		return all;
	}
	public void setAll(List<AnnouncementCommentMessage> all) {
		this.all = all;
	}
}
