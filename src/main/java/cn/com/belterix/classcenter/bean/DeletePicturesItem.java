/*
 * Selection flag for one picture, false in every new instance.
 */
package cn.com.belterix.classcenter.bean;

public class DeletePicturesItem {
	
	public boolean isSelected;
	
	public DeletePicturesItem() {
		isSelected = false;
	}

}
