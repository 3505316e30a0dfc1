/*
 * Holds one gallery entry's ids, paths, size, modification time and selection flags; getTime
 * exposes modifyDate for TimeSorter ordering, and selectAble starts true until the grid restricts
 * it.
 */
package com.elrazo.multiselectalbum;

import cn.com.belterix.clover.utils.TimeSorter;

import java.io.Serializable;

/**
 * 一个实体类
 * 
 */
public class ImageItem implements Serializable, TimeSorter.TimeComparator{
	
	private static final long serialVersionUID = 1L;

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected;
	public boolean isVideo;
	public String imageSize;
	public long modifyDate;
	public boolean selectAble = true;

	@Override
	public long getTime() {
		return modifyDate;
	}
}
