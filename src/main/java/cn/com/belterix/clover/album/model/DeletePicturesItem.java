/*
 * Holds one mutable selection flag, which starts as false.
 */
package cn.com.belterix.clover.album.model;

public class DeletePicturesItem {

	public boolean isSelected = false;
	
}
