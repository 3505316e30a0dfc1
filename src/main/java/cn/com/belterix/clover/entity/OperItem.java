/*
 * Pairs two int resource IDs, one for a title and one for an image, with a selected flag that
 * starts false. The constructor needs both IDs.
 */
package cn.com.belterix.clover.entity;

public class OperItem {
	/**
	 * These fields are package-private, so classes in the same package can read and write them
	 * without the accessors.
	 */
	int resTitleId;
	int resImageId;
	boolean selected;
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public OperItem(int resTitleId, int resImageId) {
		super();
		this.resTitleId = resTitleId;
		this.resImageId = resImageId;
	}
	
	public int getResTitleId() {
		return resTitleId;
	}
	public void setResTitleId(int resTitleId) {
		this.resTitleId = resTitleId;
	}
	public int getResImageId() {
		return resImageId;
	}
	public void setResImageId(int resImageId) {
		this.resImageId = resImageId;
	}
	
}
