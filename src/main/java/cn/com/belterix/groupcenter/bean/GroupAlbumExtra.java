package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.bean.BaseExtra;

/**
 * Extras of a "new group album" system message: the album and, from BaseExtra, who made it.
 */
public class GroupAlbumExtra extends BaseExtra {

    private String id;   // album id, as text
    private String albumName;

    public String getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }
}
