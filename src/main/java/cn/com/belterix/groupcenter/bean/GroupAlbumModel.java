package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * Reply of the group album requests: the albums of a group, or the pictures of one album
 * (both come as GroupAlbumListModel rows), and whether the album is a system album.
 */
public class GroupAlbumModel extends MsgResult {

    private List<GroupAlbumListModel> list;
    private boolean sys;

    public List<GroupAlbumListModel> getList() {
        return list;
    }

    public boolean isSys() {
        return sys;
    }
}
