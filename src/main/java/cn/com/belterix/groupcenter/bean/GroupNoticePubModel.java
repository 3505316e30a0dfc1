package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * Reply of publishing to a group (notice, album, pictures): the id of what was made.
 */
public class GroupNoticePubModel extends MsgResult {

    private long id;

    public long getId() {
        return id;
    }
}
