/*
 * One image folder: its images and counts; sorting uses the first image's time, so imageList must
 * be non-empty.
 */
package com.elrazo.multiselectalbum;

import cn.com.belterix.clover.utils.TimeSorter;

import java.util.List;

public class ImageBucket implements TimeSorter.TimeComparator
{
    public int count = 0;
    public int selectedCount = 0;
    public String bucketName;
    public List<ImageItem> imageList;

    @Override
    public long getTime()
    {
        return imageList.get(0).getTime();
    }

}
