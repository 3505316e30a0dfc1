/*
 * One class-time slot, named by classTimeName and identified by classTimeId, with a selected flag
 * that reads false until setSelected is called.
 */
package cn.com.belterix.courseelective.bean;

import java.io.Serializable;

public class KontInfoBean implements Serializable {

	private String classTimeName;
	private String classTimeId;
	private boolean selected;
	
	public String getClassTimeName() {
		return classTimeName;
	}
	public void setClassTimeName(String classTimeName) {
		this.classTimeName = classTimeName;
	}
	public String getClassTimeId() {
		return classTimeId;
	}
	public void setClassTimeId(String classTimeId) {
		this.classTimeId = classTimeId;
	}
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
	
	
	
}
