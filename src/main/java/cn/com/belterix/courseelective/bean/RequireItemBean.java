/*
 * One requirement line: a title with a needed number and a selected number, both kept as strings,
 * so any comparison between them needs parsing first.
 */
package cn.com.belterix.courseelective.bean;

import java.io.Serializable;

public class RequireItemBean implements Serializable {

	private String title;
	private String needNum;
	private String selectedNum;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNeedNum() {
		return needNum;
	}

	public void setNeedNum(String needNum) {
		this.needNum = needNum;
	}

	public String getSelectedNum() {
		return selectedNum;
	}

	public void setSelectedNum(String selectedNum) {
		this.selectedNum = selectedNum;
	}

}
